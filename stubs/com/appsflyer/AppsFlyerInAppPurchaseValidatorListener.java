// Stand-in for the AppsFlyer SDK (an ad service, not rebuilt here): the purchase validation result.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String errorMessage);
}
