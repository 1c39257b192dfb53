/*
 * Stores a canceled-today mark as a timestamp in a private preferences file, and offers plain
 * string and long get/put helpers for that file. The mark is the time at which
 * setTodayCanceledNotify(true) was called, and 0 means no mark. isTodayCanceledNotify treats the
 * mark as set only while that time falls after today's midnight, and clears it otherwise. Every
 * call needs ContextInfo.context, or the given context, to be non-null.
 */
package com.cyraFen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyraFen.util.Notification.ContextInfo;

import java.util.Calendar;

public class PreferUtil {

    private static final String PRE_FILE_NAME = "pre_file_name";
    private static final String PRE_NAME_CANCELED_NOTIFY = "pre_name_canceled_notify";

    private static final long MILLIS_OF_DAY = 24 * 60 * 60 * 1000L;
    public static boolean isTodayCanceledNotify() {
        long time = getPrefer(ContextInfo.context, PRE_NAME_CANCELED_NOTIFY, 0L);
        if (time == 0L) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Example: a mark made today at 09:00 gives a delta of 9 hours, in range, so the result is
        // true. A mark made yesterday at 22:00 gives a negative delta, so the mark is reset to 0
        // and false is returned.
        long delta = time - c.getTimeInMillis();
        if (delta > 0L && delta < MILLIS_OF_DAY) {
            return true;
        }
        setTodayCanceledNotify(false);
        return false;
    }

    public static void setTodayCanceledNotify(boolean canceledNotify) {
        Calendar c = Calendar.getInstance();
        // false stores 0, which isTodayCanceledNotify reads as no mark.
        savaPrefer(ContextInfo.context, PRE_NAME_CANCELED_NOTIFY, canceledNotify ? c.getTimeInMillis() : 0);
    }


    public static void savaPrefer(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(PRE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = share.edit();//拿到可编辑的xml文件对象
        localEditor.putString(key, value);
        // commit writes synchronously, so a read right after it sees the new value.
        localEditor.commit();
    }

    public static void savaPrefer(Context context, String key, long value) {
        SharedPreferences share = context.getSharedPreferences(PRE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = share.edit();//拿到可编辑的xml文件对象
        localEditor.putLong(key, value);
        localEditor.commit();
    }

    public static String getPrefer(Context context, String key, String defaultValue) {
        SharedPreferences share = context.getSharedPreferences(PRE_FILE_NAME, Context.MODE_PRIVATE);
        return share.getString(key, defaultValue);
    }

    public static long getPrefer(Context context, String key, long defaultValue) {
        SharedPreferences share = context.getSharedPreferences(PRE_FILE_NAME, Context.MODE_PRIVATE);
        return share.getLong(key, defaultValue);
    }
}
