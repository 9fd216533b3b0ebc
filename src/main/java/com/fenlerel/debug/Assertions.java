/*
 * A check that throws AssertionError whenever its condition is false.
 */
package com.fenlerel.debug;

public class Assertions {
  public static void check(boolean condition) {
    if (!condition)
      throw new AssertionError();
  }
}
