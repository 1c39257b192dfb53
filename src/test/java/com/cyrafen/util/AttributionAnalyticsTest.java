/*
 * Tests the AppsFlyer, Facebook and Firebase wrappers by what reaches the listener and what the
 * library classes log. A proxy listener records each callback as its name and first argument, and
 * logged(tag) reads back the log lines. setUp clears the wrappers' static fields and the shared
 * AppsFlyerLib flag, so each test starts as a new process would.
 */
package com.cyrafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.cyraFen.StaticState;
import com.cyrafen.util.appsflyer.AppsflyerCallbackListener;
import com.cyrafen.util.appsflyer.Util;
import com.cyrafen.util.firebase.AnalyticsUtil;
import com.cyrafen.util.firebase.CrashlyticsUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AttributionAnalyticsTest {
    /**
     * Each entry is a callback name, followed by a space and the first argument when there is one.
     */
    private final List<String> callbacks = new ArrayList<>();
    private final AppsflyerCallbackListener listener = (AppsflyerCallbackListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{AppsflyerCallbackListener.class}, (proxy, method, args) -> {
                callbacks.add(method.getName() + (args == null ? "" : " " + args[0]));
                return null;
            });
    private Context context;

    @Before
    public void setUp() throws Exception {
        StaticState.set(Util.class, "listener", null);
        StaticState.set(Util.class, "uid", "");
        StaticState.set(AnalyticsUtil.class, "mFirebaseAnalytics", null);
        StaticState.set(AnalyticsUtil.class, "initFinished", false);
        StaticState.set(com.cyrafen.util.facebook.Util.class, "logger", null);
        // AppsFlyerLib is a singleton, so without this reset the acceptance flag from the last
        // test would carry over.
        AppsFlyerLib.getInstance().setValidationAccepted(false);
        // The wrappers receive the application context here, not an activity.
        context = RuntimeEnvironment.getApplication();
    }

    private static List<String> logged(String tag) {
        // Returns the messages logged under the tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private JSONObject callbackData(String name) throws Exception {
        for (String call : callbacks) {
            // The trailing space keeps a name from matching longer names such as
            // onValidateInAppFailure. The first match wins, which is why the tests clear callbacks
            // between phases.
            if (call.startsWith(name + " ")) {
                // The rest of the entry is parsed as a JSON object, so an argument that is not
                // JSON fails the test here.
                return new JSONObject(call.substring(name.length() + 1));
            }
        }
        throw new AssertionError(name + " not called: " + callbacks);
    }

    @Test
    public void initReportsOrganicInstallFirstLaunchOnceAndFailsWithoutDevKey() throws Exception {
        Util.init(context, "dev-key", listener, false, false, false);
        // Conversion values are strings, so the first launch reads as "true" rather than as a
        // boolean.
        assertEquals("Organic", callbackData("onInstallConversionDataLoaded").getString("af_status"));
        assertEquals("true", callbackData("onInstallConversionDataLoaded").getString("is_first_launch"));

        callbacks.clear();
        // The launched flag persists in preferences, so a second init in the same install reports
        // false.
        Util.init(context, "dev-key", listener, false, false, false);
        assertEquals("false", callbackData("onInstallConversionDataLoaded").getString("is_first_launch"));

        callbacks.clear();
        // With an empty dev key the conversion fails, and that failure is the first callback.
        Util.init(context, "", listener, false, false, false);
        assertTrue(callbacks.toString(), callbacks.get(0).startsWith("onInstallConversionFailure"));
    }

    @Test
    public void deepLinkAttributionReachesTheListenerAndIsLogged() throws Exception {
        Util.init(context, "dev-key", listener, false, false, false);
        String link = "game://open?campaign=spring";
        // Creating an activity with a VIEW intent and a data URI makes the lifecycle watcher
        // resolve its link.
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();

        JSONObject attribution = callbackData("onAppOpenAttribution");
        // The attribution carries the full link and each query parameter, here campaign=spring.
        assertEquals(link, attribution.getString("link"));
        assertEquals("spring", attribution.getString("campaign"));
        // The wrapper also logs the attribution as a deeplinkAttribution event, with the same JSON
        // text.
        assertTrue(logged("AppsFlyer").contains("event deeplinkAttribution " + attribution));

        // A link with no query parameters ends in onAttributionFailure.
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"))).create();
        assertTrue(callbacks.get(callbacks.size() - 1).startsWith("onAttributionFailure"));
    }

    @Test
    public void eventsReachAppsFlyerAndTheUidIsKeptAndUsedAsCustomerId() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 3);
        Util.logEvent(context, "level_up", data);
        // The event values are logged as the text of the map, {level=3}.
        assertTrue(logged("AppsFlyer").contains("event level_up {level=3}"));

        String uid = Util.getUID(context);
        assertNotEquals("", uid);
        // The uid is kept in preferences, so a second read returns the same value.
        assertEquals(uid, Util.getUID(context));
        // With the fifth argument true, init sets that uid as the customer user id.
        Util.init(context, "dev-key", listener, false, true, false);
        assertTrue(logged("AppsFlyer").contains("customer user id " + uid));
    }

    @Test
    public void purchaseValidationFailsUnlessTheStandInAccepts() {
        Util.init(context, "dev-key", listener, false, false, false);
        callbacks.clear();
        Util.validateAndTrackIAP(context, "key", "data", "signature", "0.99", "USD", new HashMap<>());
        // With acceptance off, validation reports failure, and that is the first callback.
        assertTrue(callbacks.toString(), callbacks.get(0).startsWith("onValidateInAppFailure"));

        AppsFlyerLib.getInstance().setValidationAccepted(true);
        Util.validateAndTrackIAP(context, "key", "data", "signature", "0.99", "USD", new HashMap<>());
        // onValidateInApp has no argument, so its entry has no trailing text; it comes at index 1,
        // after the earlier failure.
        assertEquals("onValidateInApp", callbacks.get(1));
    }

    @Test
    public void facebookLogsEachFormAndFallsBackWithoutParameters() {
        HashMap<String, String> custom = new HashMap<>();
        custom.put("item", "sword");
        com.cyrafen.util.facebook.Util.logEvent(context, "open");
        com.cyrafen.util.facebook.Util.logEvent(context, "buy", 1.5);
        com.cyrafen.util.facebook.Util.logEvent(context, "view", custom);
        com.cyrafen.util.facebook.Util.logEvent(context, "buy", 2.5, custom);
        com.cyrafen.util.facebook.Util.logEvent(context, "view", null);
        // A null or empty parameter map falls back to the form without parameters, so no Bundle
        // appears in the log.
        com.cyrafen.util.facebook.Util.logEvent(context, "buy", 3.5, new HashMap<>());

        assertEquals(java.util.Arrays.asList("open", "buy valueToSum=1.5", "view Bundle[{item=sword}]",
                "buy valueToSum=2.5 Bundle[{item=sword}]", "view", "buy valueToSum=3.5"), logged("AppEventsLogger"));
    }

    @Test
    public void analyticsLogsOnlyAfterInitAndPrefixesKeysStartingWithADigit() {
        // An event logged before initAnalytics is dropped, and it is not logged later either.
        AnalyticsUtil.logEvent("early");
        assertTrue(logged("FirebaseAnalytics").isEmpty());

        AnalyticsUtil.initAnalytics(context);
        // A key that starts with a digit gets an a_ prefix, so 1st becomes a_1st, while level1
        // stays as it is.
        AnalyticsUtil.logEvent("level", "1st", 1);
        AnalyticsUtil.logEvent("level", "level1", "x");
        // A null map logs nothing, while an empty map logs an empty Bundle.
        AnalyticsUtil.logEvent("level", null);
        AnalyticsUtil.logEvent("empty", new HashMap<>());

        assertEquals(java.util.Arrays.asList("level Bundle[{a_1st=1}]", "level Bundle[{level1=x}]", "empty Bundle[{}]"),
                logged("FirebaseAnalytics"));
    }

    @Test
    public void crashlyticsLogsTheJoinedExceptionAndCrashThrows() {
        CrashlyticsUtil.postException("save failed", "at Game.save()");
        // The message and the stack text are joined by a newline into the message of the logged
        // exception.
        assertEquals("save failed\nat Game.save()", ShadowLog.getLogsForTag("Crashlytics").get(0).throwable.getMessage());

        // testCrash throws a RuntimeException.
        assertThrows(RuntimeException.class, CrashlyticsUtil::testCrash);
    }
}
