package com.fenlerel.msdict.text.collation;

/**
 * Compares UTF-8 keys byte by byte (unsigned); ignoreCase folds ASCII letters. ignoreAccents is
 * not applied: accented letters compare by their bytes.
 */
public class KeyComparator {
  public KeyComparator() {
  }

  public int compare(byte[] a, byte[] b, boolean ignoreCase, boolean ignoreAccents) {
    int length = Math.min(a.length, b.length);
    for (int i = 0; i < length; i++) {
      // Masking makes bytes unsigned, so UTF-8 bytes of 0x80 and up sort after ASCII.
      int x = a[i] & 0xff;
      int y = b[i] & 0xff;
      if (ignoreCase) {
        if (x >= 'A' && x <= 'Z')
          x += 'a' - 'A';
        if (y >= 'A' && y <= 'Z')
          y += 'a' - 'A';
      }
      if (x != y)
        return x - y;
    }
    // With equal prefixes the shorter key sorts first: "ab" comes before "abc".
    return a.length - b.length;
  }
}
