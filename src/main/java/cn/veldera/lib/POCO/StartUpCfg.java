/*
 * Startup settings as public fields with defaults: local dmc on, local dms and poster off, logger
 * type 1.
 */
package cn.veldera.lib.POCO;

public class StartUpCfg {
    //厂商的APPId
    public String AppId = "";
    public String AppSecret = "";
    //授权类型
    public String AuthType = "";
    //是否开启mydlna的MediaServer 日志
    public boolean IsShowLogger = false;
    //DMS的服务名称
    public String MediaServerName ="云帆DMS" + (int)(Math.random()*900 + 100);
    //是否开启本地DMS服务
    public boolean IsEnableLocaldms = false;
    //是否开启本地DMC服务
    public boolean IsEnableLocaldmc = true;
    //是否需要Poster
    public boolean IsPoster = false;
    public int LoggerType = 1;
}
