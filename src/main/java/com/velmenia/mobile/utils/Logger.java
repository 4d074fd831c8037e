/*
 * Wraps android.util.Log so that each level (debug, info, error, warning and verbose) writes only
 * while the shared static debug flag is true. Every method except the exception-only error
 * overload also drops a null message instead of passing it on to Log.
 */
package com.velmenia.mobile.utils;

import android.util.Log;

public class Logger {

    /**
     * Read by every method before logging; as a static boolean it starts out false.
     */
    private static boolean debug;

    public static void debug(String TAG, String message) {

        if (debug) {
            if (message != null) {
                Log.d(TAG, message);
            }
        }
    }

    public static void info(String TAG, String message) {

        if (debug) {
            if (message != null)
                Log.i(TAG, message);
        }
    }

    public static void error(String TAG, String message, Exception e) {
        if (debug) {
            if (message != null)
                Log.e(TAG, message, e);
        }
    }

    public static void error(String TAG, String message) {
        if (debug) {
            if (message != null)
                Log.e(TAG, message);
        }
    }

    /**
     * Takes no message argument, so an empty string is logged as the text alongside the exception.
     */
    public static void error(String TAG, Exception e) {
        if (debug) {
            Log.e(TAG, "", e);
        }
    }

    public static void warning(String TAG, String message) {
        if (debug) {
            if (message != null)
                Log.w(TAG, message);
        }
    }

    public static void view(String TAG, String message) {
        if (debug) {
            if (message != null)
                Log.v(TAG, message);
        }
    }

}
