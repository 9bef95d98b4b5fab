package com.garnelor.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The phone's own media server (DMSService) as the CMD commands drive it. The service runs in the
 * app's own process, so the binder is used as a local object.
 */
public interface IDMSService extends IInterface {

	void setServerFriendlyName(String name, boolean bImmediatly) throws RemoteException;

	void setSharedType(int sharedType) throws RemoteException;

	boolean setAutoStartup(boolean flag) throws RemoteException;

	int start_stop_DMS(boolean start) throws RemoteException;

	abstract class Stub extends Binder implements IDMSService {
		private static final String DESCRIPTOR = "com.garnelor.dlna.service.IDMSService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service object behind a binder from DMSService.onBind; null if the binder is not one.
		 */
		public static IDMSService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IDMSService) {
				return (IDMSService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
