/*
 * Single no-argument callback, so implementers learn only that a deletion happened, not which
 * item.
 */
package com.velmenia.mobile.interfaces;

public interface OnCartItemDeleted {

    public void OnCartItemDeleted();
}
