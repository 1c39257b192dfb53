package com.cyrafen.util.appsflyer;

/**
 * Util forwards these callbacks only while a listener is registered. Map payloads arrive as JSON
 * object strings.
 */
public interface AppsflyerCallbackListener{

    /**
     * 当无法提供安装post-install参数数据和可用性时调用
     * @param errorMessage
     */
    void onInstallConversionFailure(String errorMessage);

    /**
     * 当无法验证应用内购买时调用
     * @param errorMessage
     */
    void onValidateInAppFailure(String errorMessage);

    /**
     * 应用内购买验证成功时调用
     */
    void onValidateInApp();

    /**
     * 当新post install参数到达时触发
     * new install post参数的形式为JSON字符串
     * @param newConversionData
     */
    void onInstallConversionDataLoaded(String newConversionData);

    /**
     * 当Appsflyer无法识别归因数据时调用.
     * @param errorMessage
     */
    void onAttributionFailure(String errorMessage);

    /**
     * 当深度链接归因存在且包含数据时调用
     * @param data
     */
    void onAppOpenAttribution(String data);
}
