package com.velmenia.mobile;

/**
 * Build constants read by the code. DEBUG_MODE is false: the user types the server URL and a
 * failed API call signs out as in a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG_MODE = false;
}
