/*
 * Supplies a device identifier, preferring the system Android id and otherwise a random UUID kept
 * in a private SharedPreferences file, so repeated calls return the same value.
 */
package cn.veldera.lib.wozkit.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * This device as the SDK knows it.
 */
public class DeviceInfo {
    private static final String PREF_NAME = "WozDeviceInfo";
    private static final String KEY_DEVICE_ID = "device_id";
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * A stable id of this device: the Android id, or, where there is none, a random id made
     * once and kept in the app's preferences.
     */
    public String Id() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // The UUID is made on first need and saved with apply, which writes in the background; a
        // later call in the same process still reads it from the preferences held in memory.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
