package com.garnelor.dlna.service;

import android.os.RemoteException;

/**
 * Notices DMCService sends to its clients.
 */
public interface IDMCCallback {
	// 设备上线/下线通知
	void DeviceNotify(DlnaDevice device) throws RemoteException;

	// 播放状态变化通知
	void PlayStatusNotify(String udn, RenderStatus status) throws RemoteException;
}
