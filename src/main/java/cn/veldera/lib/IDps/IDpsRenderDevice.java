/*
 * Declares listing online RenderDevice objects and connecting to one by name or udn string, each
 * connect answering with a ReturnMsg.
 */
package cn.veldera.lib.IDps;

import cn.veldera.lib.POCO.ReturnMsg;

import com.garnelor.dlna.core.RenderDevice;

import java.util.ArrayList;

public interface IDpsRenderDevice {
    ArrayList<RenderDevice> GetAllOnlineDevices();
    ReturnMsg ConnectByNamString(String deviceName);
    ReturnMsg ConnectByUdnString(String deviceUdn);
}
