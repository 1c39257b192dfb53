/*
 * Holds one context and one class for the whole process in static fields; both are null until init
 * runs, and a new process starts with them null again.
 */
package com.cyraFen.util.Notification;

import android.content.Context;

/**
 * The context that the notification classes use, set from the Unity activity by
 * NotificationUtil.initContextInfo, or from the receiver or a service when the process starts
 * without it.
 */
public class ContextInfo {
    public static Context context;
    public static Class<?> cls;

    public static void init(Context context, Class<?> cls) {
        ContextInfo.context = context;
        ContextInfo.cls = cls;
    }
}
