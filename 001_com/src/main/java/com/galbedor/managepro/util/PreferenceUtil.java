/*
 * Stores and reads boolean flags in the private "galbedor_app" preferences file; both methods name
 * the same file, so a value written by one is read by the other.
 */
package com.galbedor.managepro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sharedpreference工具类
 */

public class PreferenceUtil {
    /**
     * boolean 类型的设置属性值
     */
    public static void setBooleanPreference(Context context, String key, boolean value) {
        // 获取SharedPreferences对象
        String sharedPrefFile = "galbedor_app";
        // commit() writes synchronously on the calling thread, and its success result is not
        // checked.
        SharedPreferences preferences = context.getSharedPreferences(sharedPrefFile,
                context.MODE_PRIVATE);
        // 获取编辑器
        SharedPreferences.Editor editor = preferences.edit();
        // 放入属性值
        editor.putBoolean(key, value);
        // 提交更改
        editor.commit();
    }

    /**
     * boolean类型获取属性值
     */
    public static boolean getBooleanPreference(Context context, String key) {
        String sharedPrefFile = "galbedor_app";
        // A key that was never set reads as false.
        SharedPreferences preferences = context.getSharedPreferences(sharedPrefFile,
                context.MODE_PRIVATE);
        // 返回此属性值
        return preferences.getBoolean(key, false);
    }
}
