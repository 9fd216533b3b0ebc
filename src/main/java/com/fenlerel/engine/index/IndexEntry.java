package com.fenlerel.engine.index;

/**
 * One line of an index file: a key and the page it is on.
 */
public class IndexEntry {
  /**
   * Both fields are public, and IndexFile.readEntries overwrites them in place.
   */
  public String key;

  public int page;

  public IndexEntry() {
  }
}
