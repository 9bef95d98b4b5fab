/*
 * Holds mirroring settings plus display width, height and scale, checking each setting against a
 * fixed allowed list that the constructor fills. A setter given a value outside its list falls
 * back to the same default the constructor starts with and logs a warning instead of keeping the
 * previous value. The int getters turn the bitrate and translation strings into numbers for
 * callers.
 */
package cn.veldera.lib.POCO;

import cn.veldera.lib.wozkit.WozLogger;

import java.util.ArrayList;
import java.util.List;

public class MirrorCfg {

    private String resolution;
    private int vfps;
    private String bitrate;
    private String translation;

    private int displayWidth;
    private int displayHeight;
    private int displayScale;

    private List<String> supportResolutionList;
    private List<Integer> supportVfpsList;
    private List<String> supportBitrateList;
    private List<String> supportTranslationList;

    public MirrorCfg(int displayWidth, int displayHeight){
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        // Scale starts at 0 and changes only through setDisplayScale.
        this.displayScale = 0;

        // Each default here is also an entry in its matching list below.
        this.resolution = "高清";
        this.vfps = 30;//帧率
        this.bitrate = "3000kbps";
        this.translation = "TCP";

        // The lists are filled once here and the getters hand back these same list objects, so
        // changes made through them alter what the setters accept.
        supportResolutionList = new ArrayList<>();
        supportResolutionList.add("标清");
        supportResolutionList.add("高清");
        supportResolutionList.add("超清");

        supportVfpsList = new ArrayList<>();
        supportVfpsList.add(10);
        supportVfpsList.add(15);
        supportVfpsList.add(25);
        supportVfpsList.add(30);

        supportBitrateList = new ArrayList<>();
        supportBitrateList.add("300kbps");
        supportBitrateList.add("400kbps");
        supportBitrateList.add("600kbps");
        supportBitrateList.add("1000kbps");
        supportBitrateList.add("2000kbps");
        supportBitrateList.add("3000kbps");
        supportBitrateList.add("4000kbps");

        supportTranslationList = new ArrayList<>();
        supportTranslationList.add("TCP");
        supportTranslationList.add("UDP");
    }

    public List<String> getSupportResolutionList(){
        return supportResolutionList;
    }

    public List<Integer> getSupportVfpsList(){
        return supportVfpsList;
    }

    public List<String> getSupportBitrateList(){
        return supportBitrateList;
    }

    public List<String> getSupportTranslationList(){
        return supportTranslationList;
    }

    public void setResolution(String resolution) {
        // The match is exact and case-sensitive, with no trimming.
        if(supportResolutionList.contains(resolution)){
            this.resolution = resolution;
        }else {
            this.resolution = "高清";
            WozLogger.w("MirrorCfg","警告:分辨率不支持参数"+resolution);
        }
    }

    public String getResolution() {
        return resolution;
    }

    public void setVfps(int vfps) {
        // contains boxes the int and compares by value, so only 10, 15, 25 or 30 are kept; for
        // example 24 is stored as 30.
        if(supportVfpsList.contains(vfps)){
            this.vfps = vfps;
        }else {
            this.vfps = 30;
            WozLogger.w("MirrorCfg","警告:帧率不支持参数"+vfps);
        }
    }

    public int getVfps() {
        return vfps;
    }

    public void setBitrate(String bitrate) {
        // Lowercased first, so "2000KBPS" is stored as "2000kbps"; a null argument throws a
        // NullPointerException here.
        String bitrateStr = bitrate.toLowerCase();
        if(supportBitrateList.contains(bitrateStr)){
            this.bitrate = bitrateStr;
        }else {
            this.bitrate = "3000kbps";
            WozLogger.w("MirrorCfg","警告:帧率不支持参数"+bitrateStr);
        }
    }

    public int getBitrate2Int() {
        // Takes the digits before "kbps": "3000kbps" gives 3000; every built-in list entry ends in
        // "kbps", so the cut finds it.
        return Integer.parseInt(this.bitrate.substring(0, bitrate.indexOf("kbps")));
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setTranslation(String translation) {
        // Uppercased before the check, so "udp" is stored as "UDP", while the warning shows the
        // caller's original text.
        this.translation = translation.toUpperCase();
        if(!supportTranslationList.contains(this.translation)){
            this.translation = "TCP";
            WozLogger.w("MirrorCfg","警告:传输协议不支持参数 " + translation);
        }
    }

    public int getTranslation2Int() {
        // TCP maps to 0 and every other value, such as UDP, maps to 1.
        if (this.translation.equals("TCP")) {
            return 0;
        }
        return 1;
    }

    public String getTranslation() {
        return translation;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    /**
     * Display size and scale are stored as given, with no list or range check unlike the settings
     * above.
     */
    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getDisplayScale() {
        return displayScale;
    }

    public void setDisplayScale(int displayScale) {
        this.displayScale = displayScale;
    }
}
