// Stand-in for the ad SDK's global settings (com.qq.e.comm.managers.setting.GlobalSetting):
// keeps the personalised-ad state the app sets; no ads are served, so nothing else reads it.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    private static volatile int personalizedState = 0;

    /** 1 = personalised ads blocked, 0 = allowed. */
    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }

    private GlobalSetting() {
    }
}
