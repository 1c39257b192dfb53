// Stand-in for the AppsFlyer SDK and its server (an ad service, not rebuilt here): resolves a deep
// link to its attribution data, which here are the link's query parameters.
package com.appsflyer;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

final class q {

    /** The result of resolving a deep link. */
    interface e {
        void ॱ(Map<String, String> data);

        void ˋ(String message);
    }

    static void resolve(Uri link, e callback) {
        Map<String, String> data = new HashMap<>();
        for (String name : link.getQueryParameterNames()) {
            data.put(name, link.getQueryParameter(name));
        }
        if (data.isEmpty()) {
            callback.ˋ("No attribution data in " + link);
        } else {
            callback.ॱ(data);
        }
    }
}
