/*
 * Gives the app identifier the SDK reports: the app id set in DpsAppConst when it is not empty,
 * otherwise the package name of the context given at construction.
 */
package cn.veldera.lib.wozkit.info;

import android.content.Context;
import android.text.TextUtils;

/**
 * The app as the SDK knows it.
 */
public class AppInfo {
    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    /**
     * The app id set from StartUpCfg.AppId, or the package name when none was set.
     */
    public String getAppId() {
        String appId = DpsAppConst.getAppId();
        if (TextUtils.isEmpty(appId)) {
            return context.getPackageName();
        }
        return appId;
    }
}
