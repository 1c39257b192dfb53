// Stand-in for Firebase JobDispatcher's Trigger (not served here): a window in seconds from now.
package com.firebase.jobdispatcher;

public class Trigger {
    public final int windowStart;
    public final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * Unchecked; the real one throws IllegalArgumentException for a reversed window.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
