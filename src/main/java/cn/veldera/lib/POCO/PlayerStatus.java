/*
 * Mutable status holder whose fields start at zero, "0:0:0" time strings and an empty track URI.
 */
package cn.veldera.lib.POCO;

public class PlayerStatus {
    public int state = 0;
    public int volume = 0;
    public int progress = 0;
    public String progressStr = "0:0:0";
    public int duration = 0;
    public String durationStr = "0:0:0";
    public String trackURI = "";
}
