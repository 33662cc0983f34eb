/*
 * Static wrappers over android.util.Log for debug, info and error messages.
 */
package com.raltatia.sdk.framework;

import android.util.Log;

public final class TNAT_SDK_Logger {
    /**
     * Private, so the class is used only through its static methods.
     */
    private TNAT_SDK_Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message, String detail) {
        // The detail is appended after a single space, and no throwable is passed to Log.
        Log.e(tag, message + " " + detail);
    }
}
