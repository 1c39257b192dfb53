package com.cyrafen.util.firebase;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsUtil {
    public static void testCrash() {
        // Deliberately crashes the app.
        Crashlytics.getInstance().crash();
    }

    public static void postException(String message) {
        Crashlytics.logException(new Exception(message));
    }

    /**
     *
     * @param message
     * @param stack Stack string appended after the message on a new line
     */
    public static void postException(String message, String stack) {
        // Message and stack are joined by a newline into one exception message. The exception's
        // own stack trace is this call site.
        Crashlytics.logException(new Exception(message + "\n" + stack));
    }
}
