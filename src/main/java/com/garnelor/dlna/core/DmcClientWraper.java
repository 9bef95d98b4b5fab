/*
 * Connects the app to the DMC service through Android service binding and keeps static device
 * registries in step with its notices. startDMC binds once; on connection it creates sClient,
 * registers the shared callback, replays the devices already online through onDeviceNotify and
 * reports status 1, while a disconnection drops sClient, clears the registries and reports 0.
 * Device notices update the RenderDevice and ContentDevice registries and then go to the browser
 * client; play-status notices go to the controller client. Each instance method forwards one call
 * to the remote service.
 */
package com.garnelor.dlna.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garnelor.dlna.service.ContentInfo;
import com.garnelor.dlna.service.DMCService;
import com.garnelor.dlna.service.DlnaDevice;
import com.garnelor.dlna.service.IDMCCallback;
import com.garnelor.dlna.service.IDMCService;
import com.garnelor.dlna.service.PositionInfo;
import com.garnelor.dlna.service.RenderStatus;
import com.garnelor.dlna.service.TransportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DMC客户端: binds DMCService, registers a callback, keeps the RenderDevice and ContentDevice
 * registries current as device notices arrive and relays the notices to the browser and
 * controller clients. sClient wraps the bound IDMCService; its calls catch RemoteException and
 * then give -1 / null / false.
 */
public class DmcClientWraper {

	public interface IDmcBrowserClient {
		// 1: DMC服务已连接, 0: 已断开
		void DMCServiceStatusNotify(int status);

		void DlnaDeviceStatusNotify(DlnaDevice device);

		void DlnaFilesNotify(String containerName, int updateID, int startIndex, int totalCount, int countReturned);
	}

	public interface IDmcControllerClient {
		void DlnaPlayStatusNotify(String mediaUdn, RenderStatus newStatus);
	}

	/**
	 * Null until the service connects and again after stopDMC or a disconnection; callers must
	 * check it before each use.
	 */
	public static DmcClientWraper sClient = null;

	private static IDmcBrowserClient sBrowserClient = null;
	private static IDmcControllerClient sControllerClient = null;
	/**
	 * Kept for the whole binding, so unbindService runs on the same context that bound.
	 */
	private static Context sContext = null;
	/**
	 * Non-null while a bind is in place; startDMC treats it as the already-started marker.
	 */
	private static ServiceConnection sConnection = null;

	private final IDMCService mService;

	private DmcClientWraper(IDMCService service) {
		this.mService = service;
	}

	public static void setBrowserClient(IDmcBrowserClient client) {
		sBrowserClient = client;
	}

	public static void setControllerClient(IDmcControllerClient client) {
		sControllerClient = client;
	}

	// DMC服务的通知
	private static final IDMCCallback sCallback = new IDMCCallback() {
		@Override
		public void DeviceNotify(DlnaDevice device) {
			onDeviceNotify(device);
		}

		@Override
		public void PlayStatusNotify(String udn, RenderStatus status) {
			// Client fields are read once into a local, so a concurrent setter cannot null them
			// between the check and the call.
			IDmcControllerClient client = sControllerClient;
			if (client != null) {
				client.DlnaPlayStatusNotify(udn, status);
			}
		}
	};

	// 绑定DMC服务
	public static synchronized boolean startDMC(Context context) {
		// A second call while bound returns true without rebinding, even if the connection has not
		// arrived yet.
		if (sConnection != null) {
			return true;
		}
		// The application context keeps the binding from tying up a short-lived activity context.
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface gives null for a null binder; the connection then stays bound but
				// sClient stays null.
				IDMCService service = IDMCService.Stub.asInterface(binder);
				if (service == null) {
					Log.e("DmcClientWraper", "DMCService gave no DMC binder");
					return;
				}
				DmcClientWraper client = new DmcClientWraper(service);
				sClient = client;
				try {
					service.addDMCCallback(sCallback);
					// 已知的设备先放进列表
					List<DlnaDevice> devices = new ArrayList<DlnaDevice>();
					// Replaying each online device through onDeviceNotify fills both registries
					// and tells the browser client about each one, just as live notices would.
					service.getOnLineDevices(devices, DlnaDevice.DEVICE_TYPE_UNKNOWN);
					for (DlnaDevice device : devices) {
						onDeviceNotify(device);
					}
				} catch (RemoteException e) {
					// A remote failure here still reports status 1, with the registries possibly
					// incomplete.
					e.printStackTrace();
				}
				notifyServiceStatus(1);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The service process went away; the binding remains and Android may reconnect
				// later, calling onServiceConnected again.
				sClient = null;
				clearDevices();
				notifyServiceStatus(0);
			}
		};
		boolean bound = sContext.bindService(new Intent(sContext, DMCService.class), sConnection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			Log.e("DmcClientWraper", "bind DMCService fails");
			// Clearing the connection lets a later startDMC try again.
			sConnection = null;
		}
		return bound;
	}

	// 解除绑定
	public static synchronized void stopDMC() {
		// sClient is cleared first, so no caller picks it up during teardown; the callback is
		// removed while the service is still bound.
		DmcClientWraper client = sClient;
		sClient = null;
		if (client != null) {
			try {
				client.mService.removeDMCCallback(sCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (sConnection != null) {
			sContext.unbindService(sConnection);
			sConnection = null;
		}
		// unbindService does not call onServiceDisconnected, so the registries are cleared here,
		// and no status 0 reaches the browser client.
		clearDevices();
	}

	private static void onDeviceNotify(DlnaDevice device) {
		// Devices without a UDN skip the registries but still reach the browser client.
		if (device.udnString != null) {
			if (device.deviceType == DlnaDevice.DEVICE_TYPE_DMR) {
				// Locking the registry around remove-then-add makes the replacement a single step
				// for readers that lock the same object.
				synchronized (RenderDevice.sDevices) {
					// 设备信息有变化时替换
					RenderDevice.sDevices.removeDevice(device.udnString);
					// An offline renderer is only removed.
					if (device.isOnline) {
						RenderDevice.sDevices.addDevice(new RenderDevice(device));
					}
				}
			} else if (device.deviceType == DlnaDevice.DEVICE_TYPE_DMS) {
				synchronized (ContentDevice.sDevices) {
					ContentDevice known = ContentDevice.sDevices.findDeviceByUdn(device.udnString);
					// An offline notice drops the server together with its browsed contents.
					if (!device.isOnline) {
						ContentDevice.sDevices.removeDevice(device.udnString);
					} else if (known == null) {
						ContentDevice.sDevices.addDevice(new ContentDevice(device));
					} else {
						// 保留已浏览的内容, 只更新名称
						known.nameString = device.nameString;
					}
				}
			}
		}
		IDmcBrowserClient client = sBrowserClient;
		if (client != null) {
			client.DlnaDeviceStatusNotify(device);
		}
	}

	private static void clearDevices() {
		// Each clear locks only its own registry; the two are not cleared as one step.
		RenderDevice.sDevices.clear();
		ContentDevice.sDevices.clear();
	}

	private static void notifyServiceStatus(int status) {
		IDmcBrowserClient client = sBrowserClient;
		if (client != null) {
			client.DMCServiceStatusNotify(status);
		}
	}

	/**
	 * Called by ContentDevice.browse once for each container it browses.
	 */
	static void notifyFiles(String containerName, int updateID, int startIndex, int totalCount, int countReturned) {
		IDmcBrowserClient client = sBrowserClient;
		if (client != null) {
			client.DlnaFilesNotify(containerName, updateID, startIndex, totalCount, countReturned);
		}
	}

	/**
	 * A remote failure is only printed; the caller gets no failure signal.
	 */
	public void searchDevice(int type) {
		try {
			mService.searchDevice(type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A -1 from these forwarders can be either a remote failure or the service's own error code;
	 * the two are not told apart.
	 */
	public int playControl(String devicename, int action, String param2) {
		try {
			return mService.playControl(devicename, action, param2);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The service fills contentList in place; ContentDevice.browse passes an empty list and reads
	 * it only after a zero return.
	 */
	public int getContents(String dmsUDN, int containerID, List<ContentInfo> contentList, int startPos, int requestedNum) {
		try {
			return mService.getContents(dmsUDN, containerID, contentList, startPos, requestedNum);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String getCurrentTransportActions(String udn, int inst) {
		try {
			return mService.getCurrentTransportActions(udn, inst);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	public PositionInfo getPositionInfo(String udn, int inst) {
		try {
			return mService.getPositionInfo(udn, inst);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	public TransportInfo getTransportInfo(String udn, int inst) {
		try {
			return mService.getTransportInfo(udn, inst);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int pause(String udn, int inst) {
		try {
			return mService.pause(udn, inst);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int play(String udn, int inst, String speedStr) {
		try {
			return mService.play(udn, inst, speedStr);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int seek(String udn, int inst, String unit, String target) {
		try {
			return mService.seek(udn, inst, unit, target);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int setAVTransportURI(String udn, int inst, String playURI, String metadata) {
		try {
			return mService.setAVTransportURI(udn, inst, playURI, metadata);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int stop(String udn, int inst) {
		try {
			return mService.stop(udn, inst);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * A false after a failure looks the same as an unmuted channel.
	 */
	public boolean getMute(String udn, int inst, String channel) {
		try {
			return mService.getMute(udn, inst, channel);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	public int getVolume(String udn, int inst, String channel) {
		try {
			return mService.getVolume(udn, inst, channel);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int setMute(String udn, int inst, String channel, boolean isMute) {
		try {
			return mService.setMute(udn, inst, channel, isMute);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int setVolume(String udn, int inst, String channel, int vol) {
		try {
			return mService.setVolume(udn, inst, channel, vol);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String setGeneralAction(String udn, int inst, String iav, String varList) {
		try {
			return mService.setGeneralAction(udn, inst, iav, varList);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This differs from setGeneralAction only in the remote method it reaches; both pass the
	 * action name and variable list through as text.
	 */
	public String setDpsAction(String udn, int inst, String iav, String varList) {
		try {
			return mService.setDpsAction(udn, inst, iav, varList);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}
}
