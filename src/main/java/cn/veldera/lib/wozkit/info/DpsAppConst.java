/*
 * Process-wide static holder for three text settings, the app id, the mac type and the secret,
 * each starting empty and replaced through its setter; AppInfo falls back to the package name
 * while the app id stays empty.
 */
package cn.veldera.lib.wozkit.info;

/**
 * The app's SDK identity, set from StartUpCfg before the licence check, which sends it.
 */
public class DpsAppConst {
    private static String appId = "";
    private static String macType = "";
    private static String secret = "";

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        DpsAppConst.appId = appId;
    }

    public static String getMacType() {
        return macType;
    }

    public static void setMacType(String macType) {
        DpsAppConst.macType = macType;
    }

    public static String getSecret() {
        return secret;
    }

    public static void setSecret(String secret) {
        DpsAppConst.secret = secret;
    }
}
