// Stand-in for the AppsFlyer attribution SDK and its server (an ad service, not rebuilt here).
// Events are logged under the tag AppsFlyer. No install referrer reaches this machine, so every
// install is organic. A deep link is resolved by q. Purchase validation is a billing check: it
// fails unless a test's own call to setValidationAccepted(true) lets it pass.
// It holds no anonymous class: javac would name the third one AppsFlyerLib$3, a class of the project.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The conversion listener given to init. */
    static AppsFlyerConversionListener ˏॱ;

    private boolean debugLog;
    private String customerUserId;
    private boolean collectIMEI;
    private boolean collectAndroidID;
    private String devKey;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private boolean validationAccepted;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        // This stub only stores the flag, and nothing here reads it; the SDK's setDebugLog turns
        // on its verbose logging.
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
        Log.i(TAG, "customer user id " + customerUserId);
    }

    public void setCollectIMEI(boolean collectIMEI) {
        // This stub only stores this flag and the Android ID flag, and nothing reads them; in the
        // SDK they decide whether those device ids are collected.
        this.collectIMEI = collectIMEI;
    }

    public void setCollectAndroidID(boolean collectAndroidID) {
        this.collectAndroidID = collectAndroidID;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        ˏॱ = listener;
        return this;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /** Watches the app's activities; one opened with a deep link has its attribution resolved. */
    public void startTracking(Application application) {
        // This stub only registers the deep-link watcher, whereas the SDK's startTracking also
        // starts its session and reports the launch to its servers.
        application.registerActivityLifecycleCallbacks(new DeepLinkWatcher());
    }

    /** Reports the install conversion: organic, and the first launch only once per install. */
    public void trackAppLaunch(Context context, String devKey) {
        if (ˏॱ == null) {
            return;
        }
        if (TextUtils.isEmpty(devKey)) {
            ˏॱ.onInstallConversionFailure("No dev key");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Map<String, String> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", String.valueOf(firstLaunch));
        ˏॱ.onInstallConversionDataLoaded(conversionData);
    }

    /**
     * This stub only writes the event to the log, whereas the SDK sends it to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        access$2000(context, eventName, String.valueOf(eventValues));
    }

    /** Made once per install and kept. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        if (validatorListener == null) {
            return;
        }
        if (validationAccepted) {
            validatorListener.onValidateInApp();
        } else {
            validatorListener.onValidateInAppFailure("Purchase not validated: no billing service");
        }
    }

    /** For tests only: lets purchase validation pass. */
    public void setValidationAccepted(boolean validationAccepted) {
        this.validationAccepted = validationAccepted;
    }

    /** Hands the attribution params of a deep link to the conversion listener. */
    static void access$2800(Map<String, String> params) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(params);
        }
    }

    /** Logs the named event with its value. */
    static void access$2000(Context context, String eventName, String eventValue) {
        Log.i(TAG, "event " + eventName + " " + eventValue);
    }

    private class DeepLinkWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Uri link = activity.getIntent().getData();
            if (link == null) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("link", link.toString());
            q.resolve(link, new AppsFlyerLib$3(AppsFlyerLib.this, params, new WeakReference<>(activity)));
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
