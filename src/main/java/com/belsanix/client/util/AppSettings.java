/*
 * Keeps a persisted first-run flag in private SharedPreferences, plus an in-memory `needSync` flag
 * that `initialize` raises when first-run setup is done.
 */
package com.belsanix.client.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置
 */
public final class AppSettings {

    private static final String PREFS = "app_settings";
    private static final String KEY_INITIALIZED = "initialized";

    /**
     * 下次创建下载助手时是否从系统下载管理器同步记录
     */
    public static boolean needSync;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 首次运行时为真
     */
    public static boolean shouldInitialize(Context context) {
        // The flag defaults to false, so this is true until `initialize` has stored true.
        return !prefs(context).getBoolean(KEY_INITIALIZED, false);
    }

    public static void initialize(Context context) {
        // `apply` writes asynchronously, but the in-memory preferences show the change at once.
        prefs(context).edit().putBoolean(KEY_INITIALIZED, true).apply();
        needSync = true;
    }
}
