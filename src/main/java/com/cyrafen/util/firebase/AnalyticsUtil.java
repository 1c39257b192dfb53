/*
 * Wraps a static FirebaseAnalytics instance set by initAnalytics. Each logEvent overload does
 * nothing until then. Each overload builds a Bundle holding either one typed parameter or every
 * entry of a string map. Parameter keys pass through getKey before use.
 */
package com.cyrafen.util.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static boolean initFinished;

    public static void initAnalytics(Context context) {
        // Only the first call takes effect. Later calls log a message and keep the first instance,
        // whatever context they pass.
        if (!initFinished) {
            initFinished = true;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } else {
            Log.i("AnalyticsUtil", "analytics init already!");
        }
    }

    public static void logEvent(String eventName) {
        if (mFirebaseAnalytics != null) {
            // A null Bundle logs the event with no parameters.
            mFirebaseAnalytics.logEvent(eventName, null);
        }
    }

    public static void logEvent(String eventName, String key, String value) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            // A null key throws inside getKey.
            params.putString(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    public static void logEvent(String eventName, String key, int value) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putInt(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    public static void logEvent(String eventName, String key, float value) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putFloat(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    public static void logEvent(String eventName, String key, long value) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putLong(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    public static void logEvent(String eventName, HashMap<String, String> data) {
        // A null map logs nothing, unlike the name-only overload. An empty map logs the event with
        // an empty Bundle.
        if (mFirebaseAnalytics != null && data != null) {
            Bundle params = new Bundle();
            for(Map.Entry<String, String> entry: data.entrySet()) {
                params.putString(getKey(entry.getKey()), entry.getValue());
            }
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * 数字开头强制在前面加一个a_
     * @param key
     * @return
     */
    private static String getKey(String key) {
        // The pattern matches any key whose first character is a digit: "1day" becomes "a_1day",
        // while "day1" is left unchanged.
        return key.matches("^\\d+?.*$") ? "a_" + key : key;
    }

    private static void setUserProperty(String property, String value) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(property, value);
        }
    }

}
