/*
 * Sets up the AppsFlyer SDK and relays all its callbacks to one static listener as strings. init
 * stores the listener first, then applies the logging, customer-id and device-id settings. Next it
 * calls SDK init with the conversion listener, registers the purchase-validator listener, starts
 * tracking and tracks the launch, in that order. logEvent and validateAndTrackIAP pass their
 * arguments straight to the SDK.
 */
package com.cyrafen.util.appsflyer;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Util {

    /**
     * Shared by both anonymous listeners. Every callback checks it for null, so events that arrive
     * without a listener are dropped.
     */
    private static AppsflyerCallbackListener listener;
    /**
     * Cache for getUID. An empty or null value means it has not been fetched yet.
     */
    private static String uid = "";

    public static void init(Context context, String devkey, AppsflyerCallbackListener listener,
                            boolean isDebugLog, boolean customerUserId, boolean collectDeviceId) {
        Util.listener = listener;
        // Switches to the application context. The cast to Application below depends on this
        // switch, and a null context throws here.
        context = context.getApplicationContext();
        AppsFlyerLib.getInstance().setDebugLog(isDebugLog);
        //自定义用户 ID
        if (customerUserId) {
            // When enabled, the customer user id is the SDK's own AppsFlyer UID. It is set before
            // the SDK init call.
            AppsFlyerLib.getInstance().setCustomerUserId(getUID(context));
        }
        // A single flag controls both IMEI and Android ID collection.
        AppsFlyerLib.getInstance().setCollectIMEI(collectDeviceId);
        AppsFlyerLib.getInstance().setCollectAndroidID(collectDeviceId);
        AppsFlyerLib.getInstance().init(devkey, getConversionListener(), context);
        setInAppPurchaseValidatorListener(context);
        AppsFlyerLib.getInstance().startTracking((Application) context);
        AppsFlyerLib.getInstance().trackAppLaunch(context, devkey);
    }

    private static AppsFlyerConversionListener getConversionListener() {
        return new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                if (listener != null) {
                    // The map is flattened to a JSON object string, e.g. {campaign=x} becomes
                    // {"campaign":"x"}.
                    JSONObject data = new JSONObject(map);
                    listener.onInstallConversionDataLoaded(data.toString());
                }
            }

            @Override
            public void onInstallConversionFailure(String s) {
                if (listener != null) {
                    listener.onInstallConversionFailure(s);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if (listener != null) {
                    JSONObject data = new JSONObject(map);
                    listener.onAppOpenAttribution(data.toString());
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                if (listener != null) {
                    listener.onAttributionFailure(s);
                }
            }
        };
    }

    private static void setInAppPurchaseValidatorListener(Context context) {
        AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                if (listener != null) {
                    listener.onValidateInApp();
                }
            }

            @Override
            public void onValidateInAppFailure(String s) {
                if (listener != null) {
                    listener.onValidateInAppFailure(s);
                }
            }
        });
    }

    public static void logEvent(Context context, String eventName, HashMap<String, Object> data) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, data);
    }

    public static String getUID(Context context){
        // Fetched on first use and then cached. If the SDK returns null or an empty string, the
        // next call asks again.
        if(uid == null || uid.isEmpty()) {
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }

        return uid;
    }

    /**
     * Arguments are forwarded unchanged. The outcome is reported through the validator listener
     * registered in init.
     */
    public static void validateAndTrackIAP(Context context, String key, String data, String signature,
        String priceCur, String purchaseCurrencyCode, HashMap<String, String> contentParameters) {
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(context, key, data, signature, priceCur,
            purchaseCurrencyCode, contentParameters);
    }
}
