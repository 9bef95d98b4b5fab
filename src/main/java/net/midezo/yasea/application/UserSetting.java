/*
 * Plain holder of connection and video settings as public mutable fields, with no logic.
 */
package net.midezo.yasea.application;

public class UserSetting {

    public String RemoteIp;

    public int RemotePort ;

    public int FEC ;

    public boolean EnableNack;


    public int VFPS ;


    public String Resolution ;


    public String Bitrate  ;

    public boolean Remeber;
}
