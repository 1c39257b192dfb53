/*
 * Keeps the daily reminder settings (hour, type, title, text, key and index) in static fields and
 * mirrors them as one JSON string in a private preferences file, so that a restarted process can
 * re-arm the reminder. When the hour is still unknown, scheduleJob loads the saved settings and
 * then re-arms the daily alarm through NotificationUtil at that hour. updateRepeatingInfo is the
 * one writer: NotificationUtil and the alarm receiver call it, and it saves each change. An hour
 * of -1 means no daily hour is known, and then scheduleJob arms nothing.
 */
package com.cyraFen.notifyhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyraFen.util.Notification.ContextInfo;
import com.cyraFen.util.NotificationUtil;
import com.cyraFen.util.PreferUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyHelper {
    private static final String TAG = "NotifyHelper";
    private static final String PREF_NAME = "notify_info";
    private static final String KEY_INFO = "notify_key_info";

    private static int type = 1;
    private static String title = "";
    private static String text = "";
    /**
     * -1 means no hour has been set or loaded in this process; the field is public, so other
     * classes can read it directly.
     */
    public static int hour = -1;
    private static String key = "";
    private static int index = 0;

    public static void scheduleJob(Context context) {
        if (context == null) {
            return;
        }
        // Storage is read only while no hour is known; once one is set, the cached fields are
        // used.
        if (hour < 0) {
            // ContextInfo is set up here because the save inside updateRepeatingInfo reads
            // ContextInfo.context rather than this argument.
            ContextInfo.init(context, context.getClass());
            getInfo(context);
        }

        // A hour that is still negative means nothing usable was saved, so no alarm is armed.
        if (hour < 0) {
            return;
        }
        if (ContextInfo.context == null) {
            ContextInfo.init(context, context.getClass());
        }
        // setNotifyHourRepeating clears the canceled-today mark, so the mark is read first and
        // restored afterwards; otherwise re-arming would undo a cancel made earlier today.
        boolean todayCanceledNotify = PreferUtil.isTodayCanceledNotify();
        NotificationUtil.setNotifyHourRepeating(hour, type, title, text, key, index);
        if (todayCanceledNotify) {
            PreferUtil.setTodayCanceledNotify(true);
        }
    }

    /**
     * A given hour replaces the known one, while the -1 the receiver passes leaves it unchanged; in
     * a fresh process that -1 first loads the saved hour. The other fields are always replaced.
     */
    public static void updateRepeatingInfo(int hour, int type, String title, String text, String key, int index){
        // Loading first stops the save below from overwriting the stored hour with -1.
        if (hour == -1 && NotifyHelper.hour == -1) {
            getInfo(ContextInfo.context);
        }
        if (hour != -1) {
            NotifyHelper.hour = hour;
        }
        NotifyHelper.type = type;
        NotifyHelper.title = title;
        NotifyHelper.text = text;
        NotifyHelper.key = key;
        NotifyHelper.index = index;

        // This saves the field NotifyHelper.hour rather than the argument, so a -1 from the
        // receiver writes back the kept hour.
        saveInfo(ContextInfo.context, NotifyHelper.hour, type, title, text, key, index);
    }

    private static void saveInfo(Context context, int hour, int type, String title, String text, String key, int index) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("hour", hour);
        infoMap.put("type", type);
        infoMap.put("title", title);
        infoMap.put("text", text);
        infoMap.put("key", key);
        infoMap.put("index", index);
        JSONObject obj = new JSONObject(infoMap);
        // apply writes in the background, so the call returns before the file is updated.
        sharedPreferences.edit().putString(KEY_INFO, obj.toString()).apply();
    }
    private static void getInfo(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String info = sharedPreferences.getString(KEY_INFO, "");
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            JSONObject infoJson = new JSONObject(info);
            // If a key is missing or has the wrong type, a JSONException is thrown; the fields
            // assigned before that key keep their new values and the later ones keep their old
            // values.
            hour = infoJson.getInt("hour");
            type = infoJson.getInt("type");
            title =infoJson.getString("title");
            text = infoJson.getString("text");
            key = infoJson.getString("key");
            index = infoJson.getInt("index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
