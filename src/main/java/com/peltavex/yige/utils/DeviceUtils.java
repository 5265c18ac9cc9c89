/*
 * Returns a random UUID that is created and stored under KEY_UUID on the first call and read back
 * afterwards.
 */
package com.peltavex.yige.utils;

import java.util.UUID;

/**
 * 设备标识：首次生成后保存在 PreferenceUtils 中
 */
public class DeviceUtils {

    public static String getUUid() {
        String uuid = (String) PreferenceUtils.get("KEY_UUID");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.set("KEY_UUID", uuid);
        }
        return uuid;
    }
}
