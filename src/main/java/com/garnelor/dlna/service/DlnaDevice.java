package com.garnelor.dlna.service;

/**
 * A UPnP device found on the network, as the native DMC reports it. typeString is the device type
 * from its description (urn:schemas-upnp-org:device:MediaRenderer:1, ...:MediaServer:1);
 * confirmTypes() turns it into deviceType.
 */
public class DlnaDevice {
	public static final int DEVICE_TYPE_UNKNOWN = 0;
	public static final int DEVICE_TYPE_DMR = 1;
	public static final int DEVICE_TYPE_DMS = 2;

	/**
	 * Service type of the general-control service (mirror ports, vendor actions).
	 */
	public static final String GCS_TYPEString = "urn:schemas-upnp-org:service:GeneralControl:1";

	public String nameString;
	public String typeString;
	public String udnString;
	/**
	 * Service types listed in the device description.
	 */
	public String[] serviceTypes;
	/**
	 * false when the device has left the network (byebye, or it stopped answering).
	 */
	public boolean isOnline = true;
	public int deviceType = DEVICE_TYPE_UNKNOWN;

	public DlnaDevice() {
	}

	public DlnaDevice(DlnaDevice device) {
		this.nameString = device.nameString;
		this.typeString = device.typeString;
		this.udnString = device.udnString;
		this.serviceTypes = device.serviceTypes;
		this.isOnline = device.isOnline;
		this.deviceType = device.deviceType;
	}

	// 根据设备类型确定设备种类
	public void confirmTypes() {
		if (typeString == null) {
			deviceType = DEVICE_TYPE_UNKNOWN;
		} else if (typeString.contains(":device:MediaRenderer:")) {
			deviceType = DEVICE_TYPE_DMR;
		} else if (typeString.contains(":device:MediaServer:")) {
			deviceType = DEVICE_TYPE_DMS;
		} else {
			deviceType = DEVICE_TYPE_UNKNOWN;
		}
	}

	public boolean hasService(String serviceType) {
		if (serviceTypes != null) {
			for (String type : serviceTypes) {
				if (type != null && type.equals(serviceType)) {
					return true;
				}
			}
		}
		return false;
	}
}
