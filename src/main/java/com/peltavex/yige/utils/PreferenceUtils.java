package com.peltavex.yige.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 读写。get(key) 返回保存时的类型，未保存返回 null。
 */
public class PreferenceUtils {

    static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A string set comes back as a copy: a changed set saved again must not be the stored instance,
     * or the change is not written.
     */
    public static Object get(String key) {
        Object value = sp.getAll().get(key);
        if (value instanceof Set) {
            return new HashSet<String>((Set<String>) value);
        }
        return value;
    }

    public static boolean get(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static void set(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void set(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void set(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }
}
