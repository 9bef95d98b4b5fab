package com.garnelor.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The DMC (control point) interface DMCService hands out from onBind. The service runs in the
 * app's own process, so the binder is used as a local object.
 */
public interface IDMCService extends IInterface {

	void addDMCCallback(IDMCCallback callback) throws RemoteException;

	void removeDMCCallback(IDMCCallback callback) throws RemoteException;

	void start_stop_DMC(boolean start) throws RemoteException;

	void getOnLineDevices(List<DlnaDevice> devices, int deviceType) throws RemoteException;

	int playControl(String devicename, int action, String param2) throws RemoteException;

	void searchDevice(int type) throws RemoteException;

	int getContents(String dmsUDN, int containerID, List<ContentInfo> contentList, int startPos, int requestedNum) throws RemoteException;

	String getCurrentTransportActions(String udn, int inst) throws RemoteException;

	PositionInfo getPositionInfo(String udn, int inst) throws RemoteException;

	TransportInfo getTransportInfo(String udn, int inst) throws RemoteException;

	int pause(String udn, int inst) throws RemoteException;

	int play(String udn, int inst, String speedStr) throws RemoteException;

	int seek(String udn, int inst, String unit, String target) throws RemoteException;

	int setAVTransportURI(String udn, int inst, String playURI, String metadata) throws RemoteException;

	int stop(String udn, int inst) throws RemoteException;

	boolean getMute(String udn, int inst, String channel) throws RemoteException;

	int getVolume(String udn, int inst, String channel) throws RemoteException;

	int setMute(String udn, int inst, String channel, boolean isMute) throws RemoteException;

	int setVolume(String udn, int inst, String channel, int vol) throws RemoteException;

	String setGeneralAction(String udn, int inst, String iav, String varList) throws RemoteException;

	String setDpsAction(String udn, int inst, String iav, String varList) throws RemoteException;

	int refreshContents(String dmsUDN) throws RemoteException;

	boolean setAutoStartup(boolean flag) throws RemoteException;

	abstract class Stub extends Binder implements IDMCService {
		private static final String DESCRIPTOR = "com.garnelor.dlna.service.IDMCService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service object behind a binder from DMCService.onBind; null if the binder is not one.
		 */
		public static IDMCService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IDMCService) {
				return (IDMCService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
