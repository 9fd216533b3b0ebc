package com.fenlerel.engine.index;

/**
 * Where a key falls in an index file: the index of an equal key and of the nearest entry, -1 when none.
 */
public class LookupResult {
  /**
   * -1 means no equal key was found.
   */
  public long exactIndex = -1;

  public long nearestIndex = -1;
}
