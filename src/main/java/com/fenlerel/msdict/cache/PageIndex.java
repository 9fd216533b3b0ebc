package com.fenlerel.msdict.cache;

import com.fenlerel.debug.Assertions;
import com.fenlerel.engine.index.IndexEntry;
import com.fenlerel.engine.index.IndexFile;
import com.fenlerel.engine.index.LookupResult;
import com.fenlerel.msdict.text.collation.KeyComparator;

import java.io.IOException;

/**
 * Keeps a window of 256 consecutive entries read from an index file, so page numbers for nearby
 * keys can be found without a file lookup each time.
 */
class PageIndex {
  protected IndexEntry[] entries;

  protected KeyComparator comparator;

  public PageIndex(KeyComparator keyComparator) {
    this.comparator = keyComparator;
    // Every slot gets an empty entry so that a null key in slot 0 means "nothing loaded yet".
    this.entries = new IndexEntry[256];
    for (int i = 0; i < 256; i++) {
      this.entries[i] = new IndexEntry();
    }
  }

  /**
   * Returns the page for sortKey, or 1 when the key is not in the file or the read fails.
   */
  public int findPageOffset(IndexFile mdkFile, String sortKey) {
    int pageOffset = 1;
    LookupResult result = mdkFile.lookup(sortKey, this.comparator);

    // determine the number of the page where sortKey is located
    if (result.nearestIndex == -1L) {
      return pageOffset;
    } else {
      long indexOffset;

      if (this.entries[0].key != null) {
        // shift the window of loaded entries when the key lies
        // before the first or after the last loaded entry
        indexOffset = -1;
        // A key below the loaded window reloads so that the nearest index lands near the window's
        // end (230 entries in, when there is room).
        if (comparator.compare(sortKey.getBytes(), this.entries[0].key.getBytes(), false, false) < 0) {
          if (result.nearestIndex < 128L+102)
            indexOffset = 0;
          else {
            indexOffset = result.nearestIndex-128L-102;
          }
        }
        // A key above the window reloads so that the nearest index lands 25 entries in, leaving
        // most of the window for the keys that follow.
        if (comparator.compare(sortKey.getBytes(), this.entries[255].key.getBytes(), false, false) > 0) {
          if (result.nearestIndex < 25L)
            indexOffset = 0;
          else {
            indexOffset = result.nearestIndex-25L;
          }
        }

        Assertions.check(indexOffset != -1);
      } else {
        if (result.nearestIndex < 128L) {
          indexOffset = 0;
        } else {
          indexOffset = result.nearestIndex-128L;
        }
      }

      // Keeps the window inside the file; with 1000 entries an offset of 800 becomes 744.
      if (indexOffset+256L > mdkFile.getEntryCount())
        indexOffset = Math.max(0, mdkFile.getEntryCount()-256L);

      try {
        mdkFile.readEntries(indexOffset, 256, this.entries);
      } catch (IOException e) {
        return pageOffset;
      }

      if (result.exactIndex != -1L) {
        Assertions.check(result.exactIndex-indexOffset >= 0 && result.exactIndex-indexOffset < entries.length);

        pageOffset = this.entries[((int)(result.exactIndex-indexOffset))].page;
      }
    }

    return pageOffset;
  }

  /**
   * Only checks the loaded window; page 1 with exact=true marks "outside the window or nothing
   * loaded", and page 1 with exact=false marks a miss inside it.
   */
  public SearchResult search(String term) {
    if (this.entries[0].key == null)
      return new SearchResult(1,true);

    int res = comparator.compare(term.getBytes(), this.entries[0].key.getBytes(), false, false);
    if (res < 0)
      return new SearchResult(1,true);
    else if (res == 0)
      return new SearchResult(this.entries[0].page,false);

    res = comparator.compare(term.getBytes(), this.entries[255].key.getBytes(), false, false);
    if (res > 0)
      return new SearchResult(1,true);
    else if (res == 0)
      return new SearchResult(this.entries[255].page,false);

    // otherwise, do a binary search to find the nearest one
    int min = 1, max = 255 - 1;
    while (min <= max) {
      int mid = (min + max) / 2;
      res = comparator.compare(term.getBytes(), this.entries[mid].key.getBytes(), false, false);
      if (res < 0) {
        max = mid -1;
      } else if (res > 0) {
        min = mid + 1;
      } else {
        // found exact match
        return new SearchResult(this.entries[mid].page,false);
      }
    }

    // no exact match
    return new SearchResult(1,false);
  }

  class SearchResult {
    int page;

    boolean exact;

    SearchResult(int page, boolean exact) {
      this.page = page;
      this.exact = exact;
    }
  }
}
