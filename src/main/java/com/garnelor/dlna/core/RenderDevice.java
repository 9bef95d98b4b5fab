package com.garnelor.dlna.core;

import com.garnelor.dlna.service.DlnaDevice;

/**
 * 渲染设备(DMR). bSupportRemoteDesktop is 1 when the renderer offers the general-control service
 * that mirroring goes through, else 0.
 */
public class RenderDevice extends DlnaDevice {

	public static final DeviceRegistry<RenderDevice> sDevices = new DeviceRegistry<RenderDevice>();

	public int bSupportRemoteDesktop;

	public RenderDevice(DlnaDevice device) {
		super(device);
		this.bSupportRemoteDesktop = device.hasService(GCS_TYPEString) ? 1 : 0;
	}
}
