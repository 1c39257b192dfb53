// Stand-in for Crashlytics (not served here): a forced crash throws, and a non-fatal exception is
// logged with its stack under the tag Crashlytics.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Throws RuntimeException here, while the real SDK's forced crash throws
     * ArrayIndexOutOfBoundsException.
     */
    public void crash() {
        throw new RuntimeException("This is a forced crash");
    }

    /**
     * Logcat only; the real call queues it for upload.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
