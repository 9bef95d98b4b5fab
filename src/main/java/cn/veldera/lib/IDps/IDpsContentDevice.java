/*
 * Declares how to list online ContentDevice objects or their names, connect to one by name or udn
 * string with a ReturnMsg result, and fetch ContentInfoEx lists by integer type.
 */
package cn.veldera.lib.IDps;

import cn.veldera.lib.POCO.ReturnMsg;

import com.garnelor.dlna.core.ContentDevice;
import com.garnelor.dlna.core.ContentInfoEx;

import java.util.ArrayList;
import java.util.List;

public interface IDpsContentDevice {
    ArrayList<ContentDevice> GetAllOnlineDevices();
    List<String> GetAllOnlineDevicesName();
    ReturnMsg ConnectByNamString(String deviceName);
    ReturnMsg ConnectByUdnString(String deviceUdn);
    ArrayList<ContentInfoEx> GetMediaContent(int type);

}
