package com.quareria.mirrorsender.blackListHelper;

import android.os.Build;

/**
 * Devices whose encoders can't keep the configured frame rate while encoding from a surface.
 */
public class BlackListHelper {

    private static final String[] FPS_BLACKLIST_MODELS = {
            "Nexus 4",
            "GT-I9300",
            "GT-N7100",
            "HM NOTE 1LTE",
    };

    /**
     * True when this device's model is on the frame rate blacklist (compared ignoring case).
     */
    public static boolean deviceInFpsBlacklisted() {
        String model = Build.MODEL;
        if (model == null) {
            return false;
        }
        for (String blacklisted : FPS_BLACKLIST_MODELS) {
            if (blacklisted.equalsIgnoreCase(model.trim())) {
                return true;
            }
        }
        return false;
    }
}
