/*
 * Supplies the device id that ConfigManager sends as u; it lasts until the app's data is cleared,
 * since it lives only in the app's preferences.
 */
package com.drarino.ad.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceInfo {

    /**
     * MD5 of a random id that the app keeps in its preferences once made, so the value stays the
     * same on every call and after a restart.
     */
    public static String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("drarino_ad_sdk", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply saves in the background, but the value is in memory at once, so the next call
            // returns the same id.
            preferences.edit().putString("device_id", id).apply();
        }
        return DigestUtil.md5(id);
    }
}
