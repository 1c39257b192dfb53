/*
 * Merges incoming attribution data into a parameter map supplied by the caller, then forwards that
 * map on success or failure. The context is held only through a WeakReference, so this callback
 * does not keep it alive. Both callbacks route through notifyDeeplinkAttribution, which turns the
 * map into a JSON string.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements q.e {
    private WeakReference<Context> contextRef;
    private Map<String, String> params;
    private AppsFlyerLib appsFlyerLib;

    AppsFlyerLib$3(AppsFlyerLib appsFlyerLib, Map<String, String> params, WeakReference<Context> contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.params = params;
        this.contextRef = contextRef;
    }

    // attribution data received: merge it and report it
    @Override
    public final void ॱ(Map<String, String> data) {
        // Incoming keys overwrite entries of the same name. Params is the caller's map, stored
        // as-is by the constructor, so the caller also sees the merge.
        for (String key : data.keySet()) {
            this.params.put(key, data.get(key));
        }
        // The JSON notification is sent first, then the merged map goes to the static accessor.
        notifyDeeplinkAttribution(this.params);
        AppsFlyerLib.access$2800(this.params);
    }

    // attribution request failed
    @Override
    public final void ˋ(String message) {
        // With no static failure listener set, nothing happens, not even the deep-link
        // notification.
        if (AppsFlyerLib.ˏॱ != null) {
            notifyDeeplinkAttribution(this.params);
            AppsFlyerLib.ˏॱ.onAttributionFailure(message);
        }
    }

    private void notifyDeeplinkAttribution(Map<String, String> data) {
        // If the context has already been collected, the notification is dropped. All values stay
        // strings in the JSON, e.g. {a=1} becomes {"a":"1"}.
        if (this.contextRef.get() != null) {
            JSONObject jsonObject = new JSONObject(data);
            AppsFlyerLib.access$2000(this.contextRef.get(), "deeplinkAttribution", jsonObject.toString());
        }
    }
}
