/*
 * String keys for saving settings, one per UserSetting field, plus SpSettingKey naming the
 * settings group.
 */
package net.midezo.yasea.application;

public class UserSettingKey {

    public  static String SpSettingKey  = "cn.veldera.UserSetting";


    public  static  String RemoteIpKey  = "RemoteIp";

    public  static  String RemotePortKey = "RemotePort";

    public  static  String FECKey="FEC";

    public  static  String EnableNackKey ="EnableNack";

    public  static  String VFPSKey = "VFPS";

    public  static  String ResolutionKey ="Resolution";

    public  static  String BitrateKey ="Bitrate";

    /**
     * Its value is lowercase "remember", unlike the field spelling and the capitalized values of
     * other keys.
     */
    public  static  String RemeberKey ="remember";

    public  static  String TranslationKey ="Translation";
}
