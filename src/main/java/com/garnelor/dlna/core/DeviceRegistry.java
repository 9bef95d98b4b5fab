/*
 * Synchronized list of devices of one type with lookups by UDN or name; every method locks the
 * registry, and callers that need several steps as one, as DmcClientWraper does, lock it
 * themselves.
 */
package com.garnelor.dlna.core;

import com.garnelor.dlna.service.DlnaDevice;

import java.util.ArrayList;

/**
 * The online devices of one kind, keyed by UDN. DmcClientWraper adds and drops devices as the
 * DMC's device notices arrive; readers get copies.
 */
public class DeviceRegistry<T extends DlnaDevice> {

	private final ArrayList<T> mDevices = new ArrayList<T>();

	public synchronized int getDeviceCount() {
		return mDevices.size();
	}

	public synchronized T findDeviceByUdn(String udn) {
		for (T device : mDevices) {
			// The first match wins; a null udn finds nothing.
			if (device.udnString != null && device.udnString.equals(udn)) {
				return device;
			}
		}
		return null;
	}

	public synchronized T findDeviceByName(String name) {
		for (T device : mDevices) {
			if (device.nameString != null && device.nameString.equals(name)) {
				return device;
			}
		}
		return null;
	}

	public synchronized ArrayList<T> getAllDevices() {
		// A copy, so callers can iterate while devices are added or removed.
		return new ArrayList<T>(mDevices);
	}

	public synchronized String[] getOnlineDeviceNames() {
		String[] names = new String[mDevices.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mDevices.get(i).nameString;
		}
		return names;
	}

	synchronized void addDevice(T device) {
		// There is no check for an existing UDN; callers remove first to avoid duplicates.
		mDevices.add(device);
	}

	synchronized void removeDevice(String udn) {
		T device = findDeviceByUdn(udn);
		if (device != null) {
			mDevices.remove(device);
		}
	}

	synchronized void clear() {
		mDevices.clear();
	}
}
