package com.fenlerel.engine.index;

import com.fenlerel.msdict.text.collation.KeyComparator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * An index file of sorted "key<TAB>page" UTF-8 lines, read whole when opened.
 */
public class IndexFile {
  private final String[] keys;

  private final int[] pages;

  public IndexFile(File file) throws IOException {
    // Reads the whole file into memory at once; an empty file gives no entries.
    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    keys = new String[lines.size()];
    pages = new int[lines.size()];
    for (int i = 0; i < keys.length; i++) {
      String line = lines.get(i);
      // Every line needs a tab followed by an integer page, or the constructor throws.
      int tab = line.indexOf('\t');
      keys[i] = line.substring(0, tab);
      pages[i] = Integer.parseInt(line.substring(tab + 1));
    }
  }

  /**
   * Binary search for key: exactIndex is the index of an equal key (or -1); nearestIndex is the
   * insertion point clamped to the last entry (-1 when the file is empty).
   */
  public LookupResult lookup(String key, KeyComparator comparator) {
    LookupResult result = new LookupResult();
    if (keys.length == 0)
      return result;

    // Compares UTF-8 bytes in KeyComparator order, with case and accents significant.
    byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
    int min = 0, max = keys.length - 1;
    while (min <= max) {
      // min + max cannot overflow, since both are below the array length.
      int mid = (min + max) / 2;
      int res = comparator.compare(bytes, keys[mid].getBytes(StandardCharsets.UTF_8), false, false);
      if (res < 0) {
        max = mid - 1;
      } else if (res > 0) {
        min = mid + 1;
      } else {
        result.exactIndex = mid;
        result.nearestIndex = mid;
        return result;
      }
    }
    // With keys a, c, e: looking up b ends with min 1 (c), and looking up z ends with min 3,
    // clamped to 2 (e).
    result.nearestIndex = Math.min(min, keys.length - 1);
    return result;
  }

  public long getEntryCount() {
    return keys.length;
  }

  /**
   * Copies count entries from offset into the existing entries of into; past the file's end the
   * last entry repeats, so a file shorter than count still fills them.
   */
  public void readEntries(long offset, int count, IndexEntry[] into) throws IOException {
    // offset must name an existing entry even when count is 0.
    if (offset < 0 || offset >= keys.length)
      throw new IOException("entry " + offset + " outside index of " + keys.length);

    for (int i = 0; i < count; i++) {
      // into needs at least count entries, each already built. With 3 keys, offset 1 and count 4
      // gives entries 1, 2, 2, 2.
      int at = (int) Math.min(offset + i, keys.length - 1);
      into[i].key = keys[at];
      into[i].page = pages[at];
    }
  }
}
