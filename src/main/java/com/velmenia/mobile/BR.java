package com.velmenia.mobile;

/**
 * Ids of the data-binding variables. The app's bound layouts declare no variables, so only the id
 * that stands for "all of them" exists.
 */
public class BR {
  public static final int _all = 0;
}
