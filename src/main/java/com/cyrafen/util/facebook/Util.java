/*
 * Wraps a single AppEventsLogger, created lazily by the first logEvent call and reused after that.
 * Overloads that take a custom map fall back to the simpler overload when the map is null or
 * empty. Otherwise they copy every entry into a Bundle as a string parameter.
 */
package com.cyrafen.util.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class Util {

    private static AppEventsLogger logger;

    /**
     * Only the context from the first call is used. Later contexts are ignored once the logger
     * exists.
     */
    private static void initLogger(Context context) {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
    }


    public static void logEvent(Context context, String eventName) {
        initLogger(context);
        if (logger == null) {
            return;
        }

        logger.logEvent(eventName);
    }

    public static void logEvent(Context context, String eventName, double price) {
        initLogger(context);
        if (logger == null) {
            return;
        }

        logger.logEvent(eventName, price);
    }

    public static void logEvent(Context context, String eventName, HashMap<String, String> custom) {
        initLogger(context);
        if (logger == null) {
            return;
        }

        // A null or empty map falls back to the name-only overload, whose repeated initLogger call
        // does nothing.
        if (custom == null || custom.size() <= 0) {
            logEvent(context, eventName);
            return;
        }

        Bundle bundle = new Bundle();
        for(Map.Entry<String, String> entry: custom.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        logger.logEvent(eventName, bundle);
    }

    public static void logEvent(Context context, String eventName, double price, HashMap<String, String> custom) {
        initLogger(context);

        if (logger == null) {
            return;
        }

        // The same fallback applies but keeps the price, so an empty map logs only the name and
        // the price.
        if (custom == null || custom.size() <= 0) {
            logEvent(context, eventName, price);
            return;
        }

        Bundle bundle = new Bundle();
        // Every value is stored as a string under its own key.
        for(Map.Entry<String, String> entry: custom.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        logger.logEvent(eventName, price, bundle);
    }
}
