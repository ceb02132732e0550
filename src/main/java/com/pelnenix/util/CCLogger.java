/*
 * Static helper that writes error messages to the Android log.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * Logs through android.util.Log.
 */
public final class CCLogger {

    private CCLogger() {
    }

    public static void error(String tag, String message) {
        // A null message is logged as the text null.
        Log.e(tag, String.valueOf(message));
    }
}
