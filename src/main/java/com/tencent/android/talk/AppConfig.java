/*
 * Lazily loads the IM app id and app key from SettingsStore and caches them in static fields, so
 * later calls skip the lookup. Both getters are static synchronized, so they share the class lock
 * and a first load never runs twice at once. A failed or missing lookup leaves the sentinel in
 * place, so the next call tries again.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.data.SettingsStore;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.service.util.FileUtil;

/**
 * IMCloud所需参数
 */
public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();

    /**
     * -1 means not loaded yet. getAppId repeats the SettingsStore lookup on every call while it
     * stays -1.
     */
    private static int appId = -1;

    private static String appKey = "";

    private static String appKeyCache = "";

    private static String placeholder = "";
    
    /**
     * 获取AppId
     * @return
     */
    public static synchronized int getAppId(Context appContext) {
        if (appId == -1) {
            Object appidObj = SettingsStore.get(appContext, "IM_APP_ID", null);
            if (appidObj != null) {
                try {
                    // If the stored value is not an Integer, the cast throws ClassCastException.
                    // It is caught and logged, and appId keeps -1, so the next call retries.
                    AppConfig.appId = (Integer) appidObj;
                } catch (Exception e) {
                    LogUtil.warn(TAG, "get appid error", e);
                }
            }
        }
        return appId;
    }

    /**
     * 获取AppKey
     * @return
     */
    public static synchronized String getAppKey(Context appContext) {
        // An empty key causes a reload on each call. Once a non-empty value is cached, it is never
        // read again.
        if (FileUtil.isEmpty(appKey)) {
            Object appkeyObj = SettingsStore.get(appContext, "IM_APP_KEY", null);
            if (appkeyObj != null) {
                try {
                    AppConfig.appKey = String.valueOf(appkeyObj);
                } catch (Exception e) {
                    LogUtil.warn(TAG, "get appid error", e);
                }
            }
        }
        return appKey;

    }
}
