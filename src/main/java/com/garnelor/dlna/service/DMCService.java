/*
 * Runs a native DLNA control point inside an Android bound service and exposes it to clients
 * through an IDMCService binder. onCreate starts the native layer on an io thread and then
 * announces it on RxEventBus, while onBind starts it synchronously if it is still absent. Clients
 * register IDMCCallback objects in a shared list guarded by the list's own monitor. Native events
 * reach DMCObserver, which converts them and passes them to each registered callback. Control
 * calls go to the native layer by device UDN or, when the UDN carries a marker, to a control URL
 * built from the shared remoteDMRIp and remoteDMRPort fields, which the mirror-port replies also
 * update.
 */
package com.garnelor.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.veldera.lib.RxEventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import static com.garnelor.application.GarneLorUtil.enableFoundDms;
import static com.garnelor.application.GarneLorUtil.getAppID;
import static com.garnelor.application.GarneLorUtil.getDeviceID;
import static com.garnelor.application.GarneLorUtil.getHostIp;
import static com.garnelor.application.GarneLorUtil.getPort;
import static com.garnelor.application.GarneLorUtil.getStartState;
import static com.garnelor.application.GarneLorUtil.remoteDMRIp;
import static com.garnelor.application.GarneLorUtil.remoteDMRPort;
import static com.garnelor.application.GarneLorUtil.remoteMirrorPort;
import static com.garnelor.application.GarneLorUtil.remoteMirrorTCPPort;
import static com.garnelor.application.GarneLorUtil.remoteRaopPort;
import static com.garnelor.application.GarneLorUtil.resetState;

public class DMCService extends Service {

	/**
	 * These patterns match UPnP protocolInfo strings that start with http-get:*: followed by the
	 * media class, capturing the rest; [\s\S] lets that rest span line breaks.
	 */
	private static String videoProtocolPattern = "http-get:\\*:video([\\s\\S]*)";
	private static String audioProtocolPattern = "http-get:\\*:audio([\\s\\S]*)";
	private static String imageProtocolPattern = "http-get:\\*:image([\\s\\S]*)";
	
	/**
	 * Non-null once startDmc has run past its start-state check; onCreate, onBind, startDmc and
	 * onDestroy all test it as the started flag, and it is the binder handed to clients.
	 */
	private IDMCServiceImpl serviceImpl = null;
	/**
	 * Registered with the native layer while the DMC runs; it is recreated on each start and
	 * dropped on stop or when native start fails.
	 */
	private DMCObserver observer = null;

	/**
	 * Touched from binder threads, io threads and native notifications, so each access locks on
	 * the list object; stopDmc sets it to null, which the observer checks before locking.
	 */
	private ArrayList<IDMCCallback> callbacks = new ArrayList<IDMCCallback>();
	/**
	 * Set by the AVT_GET_AUTHORIZATION action in playControl and passed to both set-authorization
	 * actions, so the get has to run first for those to carry a value.
	 */
	private String authorization;
	
	// The digits after key in a port reply, so "MirrorPort=7100" and "MirrorPort=7100\r\n" both
	// give 7100.
	private static int portAfter(String reply, String key){
		// If the key is followed directly by a non-digit, the first split field is empty and
		// parseInt throws NumberFormatException to the caller.
		return Integer.parseInt(reply.substring(reply.indexOf(key) + key.length()).trim().split("\\D")[0]);
	}

	// 开启DMC. Synchronized, so a bind during the background start waits for it instead of
	// starting a second DMC.
	private synchronized void startDmc(){
		// An existing serviceImpl means the native DMC was already started, so only one instance
		// exists per service.
		if (serviceImpl != null) {
			return;
		}
		// A negative start state returns before any native call, leaving serviceImpl null so
		// onBind hands out null.
		int ret = getStartState(getApplicationContext());
		if (ret < 0) {
			Log.e("DMCService", "start dlna fails");
			return;
		}
		// 启动实体
		serviceImpl = new IDMCServiceImpl();
		// serviceImpl is set before the native start, so after a failed start (reported by toast)
		// it stays non-null and later startDmc calls return without retrying.
		serviceImpl.start_stop_DMC(true);
		Log.i("DMCService", "DMCService started");
	}
	
	// 停止DMC
	private void stopDmc () {
		// Locking waits for any notification loop in progress to finish before the list is emptied
		// and dropped.
		synchronized (callbacks) {
			callbacks.clear();
			callbacks = null;
		}
		// The native layer is exited and its observer removed only after clients can no longer be
		// notified.
		if (serviceImpl != null) {
			serviceImpl.start_stop_DMC(false);
			serviceImpl = null;
		}
		resetState(null);
	}

	/**
	 * Subscription for the background start from onCreate; released when that start completes or
	 * fails, or when the service is destroyed.
	 */
	private Disposable startDisposable;

	private void disposeStartTask(){
		// The null and isDisposed checks let this run safely from onCreate, both subscribe
		// handlers and onDestroy, in any order.
		if(startDisposable != null && !startDisposable.isDisposed()){
			startDisposable.dispose();
			startDisposable = null;
		}
	}

	@Override
	public void onCreate() {
		if (serviceImpl == null) {
			disposeStartTask();
			// startDmc runs on an io thread so the native start does not block the main thread;
			// NoticeByDMCEnd is emitted whenever startDmc returns, including its early return on a
			// negative start state.
			startDisposable = Observable.fromCallable(() ->{
				startDmc();
				return "";
			}).subscribeOn(Schedulers.io()).subscribe(s -> {
				RxEventBus.of().emit(new NoticeByDMCEnd());
				disposeStartTask();
			}, e -> {
				Log.i("DMCService", e.getMessage());
				disposeStartTask();
			});
		} else {
			// When the DMC is already running, listeners get the end notice at once.
			RxEventBus.of().emit(new NoticeByDMCEnd());
		}
		super.onCreate();
	}
	
	// 停止DMC
	@Override
	public void onDestroy() {
		// stopDmc runs only when started, so the callback list survives a service whose DMC never
		// came up.
		if (serviceImpl != null) {
			stopDmc();
			Log.i("DMCService", "DMCService onDestroy");
		}
		// Cancels a background start that has not finished yet.
		disposeStartTask();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("DMCService", "DMCService onUnbind");
		return super.onUnbind(intent);
	}
	
	// 绑定服务
	@Override
	public IBinder onBind(Intent intent) {
		// If the background start has not yet assigned serviceImpl, startDmc waits for it, or
		// starts the DMC here. A negative start state makes this return null.
		if (serviceImpl == null) {
			startDmc();
		}
		if (serviceImpl == null) {
			Log.i("DMCService", "DMCService dmcServiceImpl == null return!");
		}
		return serviceImpl;
	}

	/**
	 * The udn-based natives address devices found by the native control point; the dps natives
	 * take a full control URL instead.
	 */
	private native void native_dmc_add_remove_DMCObserver(IDMCObserver observer, boolean add);

	private native int native_dmcStart(String stringHostIP, int portHost, int nbMaxDevices);

	private native int native_dpsStop(String url, int duration);

	private native int native_dmcExit();

	private native void native_dmcSetInfo(String appID, String deviceID);

	private native void native_dmcSearchNetwork(int deviceType);

	private native void native_dmcSetEnableDms(int enable);

	private native DlnaDevice[] native_dmcGetDLNADevice(int deviceType);

	private native ContentInfo[] native_dmcGetDmsMetadata(String dmsUDN, int containerID);

	private native String native_dmcSetGeneralAction(String deviceUDN, int action, String inputValue, String inputList);

	private native String native_dpsSetGeneralAction(String url, int type, String inputValue, String inputList);

	private native String native_dmcSetDpsAction(String dmsUDN, int action, String param1, String param2);

	private native String native_dpsSetDpsAction(String url, int type, String param1, String param2);

	private native String native_dmcGetDeviceActionUrl(String udn, String gcs);

	private native String native_dpsGetAuthorization(String url);

	private native int native_dpsSetAuthorization(String url, String udn, String AuthData);

	private native int native_dpsSetDeviceAuthorization(String url, String udn, String AuthData, String type);

	private native String native_dmcGetCurrentTransportActions(String udn, int instanceID);

	private native int native_dmcSeek(String udn, int instanceID, String unit, String target);

	private native int native_dmcSetAVTransportURI(String udn, int instanceID, String uri, String metadata);

	private native int native_dmcPause(String udn, int instanceID);

	private native int native_dmcPlay(String udn, int instanceID, String speed);

	private native int native_dpsSetAVTransportURI(String url, int instanceID, String uri, String metadata);

	private native int native_dmcStop(String udn, int instanceID);

	private native TransportInfo native_dmcGetTransportInfo(String udn, int instanceID);

	private native PositionInfo native_dmcGetPositionInfo(String udn, int instanceID);

	private native int native_dmcSetVolume(String udn, int instanceID, String channel, int DesiredVolume);

	private native int native_dmcGetVolume(String udn, int instanceID, String channel);

	private native int native_dmcSetMute(String udn, int instanceID, String channel, int DesiredMute);

	private native int native_dmcGetMute(String udn, int instanceID, String channel);
	
	/**
	 * Action codes for playControl; only codes 6 to 8 are acted on there, and AVT_COUNT is the
	 * exclusive upper bound.
	 */
	private static class AVTransportOpr {
		static int AVT_SETDATASOURCE = 0;
		static int AVT_PLAY = 1;
		static int AVT_STOP = 2;
		static int AVT_PAUSE = 3;
		static int AVT_SEEK = 4;
		static int AVT_GETPOS = 5;
		static int AVT_SET_AUTHORIZATION = 6;
		static int AVT_SET_DEVICE_AUTHORIZATION = 7;
		static int AVT_GET_AUTHORIZATION = 8;
		static int AVT_COUNT = 9;
	}

	/**
	 * Callback contract the native layer invokes; an implementation is registered through
	 * native_dmc_add_remove_DMCObserver.
	 */
	private interface IDMCObserver{
		int deviceUpdateNotify(DlnaDevice device);
		int AVTStatusChangesNotify(String udn, String url, String state, final String status, String duration);
	}
	
	// DMC实体
	private class IDMCServiceImpl extends IDMCService.Stub{

		/**
		 * Holds only the latest subscription from addDMCCallback; a later registration overwrites
		 * it.
		 */
		private Disposable callbackDisposable;

		private void disposeCallbackTask(){
			if(callbackDisposable != null && !callbackDisposable.isDisposed()){
				callbackDisposable.dispose();
				callbackDisposable = null;
			}
		}

		@Override
		public void addDMCCallback(IDMCCallback callback) {
			if (callback == null) {
				Log.e("DMCService", "DMC callback is null!");
				return;
			}
			// Registration and three searches (unknown, DMR, DMS) run on an io thread while
			// holding the lock, so a new client is in the list before the search results start
			// arriving as device notifications.
			callbackDisposable = Observable.fromCallable(() -> {
				synchronized (callbacks) {
					callbacks.add(callback);
					//发送搜索设备请求
					Log.i("DMCService", "native_dmcSearchNetwork:all,rootdevice,DMR,DMS!");
					native_dmcSearchNetwork(DlnaDevice.DEVICE_TYPE_UNKNOWN);
					native_dmcSearchNetwork(DlnaDevice.DEVICE_TYPE_DMR);
					native_dmcSearchNetwork(DlnaDevice.DEVICE_TYPE_DMS);

					return "";
				}
			}).subscribeOn(Schedulers.io()).subscribe(r -> {
				disposeCallbackTask();
			}, e -> {
				Log.i("DMCService", e.getMessage());
				disposeCallbackTask();
			});
		}
		
		@Override
		public void removeDMCCallback(IDMCCallback callback) {
			synchronized (callbacks) {
				// Only the callback passed in is removed; other clients keep theirs.
				callbacks.remove(callback);
				disposeCallbackTask();
			}
		}

		@Override
		public void start_stop_DMC(boolean start) {
			// Start order is register observer, set app and device IDs, set DMS discovery, then
			// start; a nonzero result unregisters the observer and posts the error to the main
			// thread, because this can run on an io thread.
			if(start){
				if(observer == null){
					observer = new DMCObserver();
				}
				//向COM库 注册回调函数
				native_dmc_add_remove_DMCObserver(observer, true);
				native_dmcSetInfo(getAppID(), getDeviceID());
				native_dmcSetEnableDms(enableFoundDms);
				int ret = native_dmcStart(getHostIp(), getPort(), 0);
				if(ret != 0){
					if(observer != null){
						native_dmc_add_remove_DMCObserver(observer, false);
						observer = null;
					}

					String err = "DMC start fail! " + ret;
					Message msg = Message.obtain();
					msg.obj = err;
					messageHandler.sendMessage(msg);
				}
			}else{
				// On stop the native layer exits before the observer is unregistered.
				native_dmcExit();

				if(observer != null){
					native_dmc_add_remove_DMCObserver(observer, false);
					observer = null;
				}
			}
		}
		
		//在主线程显示提示
		Handler messageHandler = new Handler(Looper.getMainLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				String s = (String)msg.obj;
				Toast.makeText(DMCService.this.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
			}
		};

		@Override
		public void getOnLineDevices(List<DlnaDevice> devices, int deviceType) {
			//搜索所有设备请求，得到设备列表
			DlnaDevice[] devs = native_dmcGetDLNADevice(deviceType);
			if(devs != null){
				for(int i=0; i<devs.length;i++){
					DlnaDevice dev = devs[i];
					dev.confirmTypes();
					devices.add(dev);
				}
			}
		}

		@Override
		public int playControl(String devicename, final int action, String param2) {
			//请求播放控制
			String url = "http://"+remoteDMRIp+":"+remoteDMRPort+"/_urn:schemas-upnp-org:service:ConnectionManager_control";
			// Anything at or above AVT_COUNT is rejected; negative codes and codes 0 to 5 fall
			// through to -1 below.
			if(action >= AVTransportOpr.AVT_COUNT){
				Log.e("DMCService", "Unknow playControl Command");
				return -1;
			}
			if(action == AVTransportOpr.AVT_SET_AUTHORIZATION){
				return native_dpsSetAuthorization(url, authorization, param2);
			}else if(action == AVTransportOpr.AVT_SET_DEVICE_AUTHORIZATION){
				return native_dpsSetDeviceAuthorization(url, devicename, authorization, param2);
			}else if(action == AVTransportOpr.AVT_GET_AUTHORIZATION){
				// The fetched value is stored for later set calls; an empty or null reply gives
				// -1, a non-empty one gives 0.
				authorization = native_dpsGetAuthorization(url);
				if(!TextUtils.isEmpty(authorization)){
					return 0;
				}
			}
			return -1;
		}

		@Override
		public void searchDevice(int type) {
			//搜索指定类型的设备
			native_dmcSearchNetwork(type);
		}

		@Override
		public int getContents(String dmsUDN, int containerID, List<ContentInfo> contentList, int startPos, int requestedNum) {
			//获取设备下对应的目录请求
			ContentInfo[] ret = native_dmcGetDmsMetadata(dmsUDN, containerID);
			// No answer from the native query is a failed browse.
			if (ret == null) {
				return -1;
			}
			for(int i=0; i<ret.length; i++){
				ContentInfo item = ret[i];
				contentList.add(item);
			}
			return 0;
		}

		@Override
		public String getCurrentTransportActions(String udn, int inst) {
			return native_dmcGetCurrentTransportActions(udn, inst);
		}

		@Override
		public PositionInfo getPositionInfo(String udn, int inst) {
			return native_dmcGetPositionInfo(udn, inst);
		}

		@Override
		public TransportInfo getTransportInfo(String udn, int inst) {
			return native_dmcGetTransportInfo(udn, inst);
		}

		@Override
		public int pause(String udn, int inst) {
			return native_dmcPause(udn, inst);
		}

		@Override
		public int play(String udn, int inst, String speedStr) {
			return native_dmcPlay(udn, inst, speedStr);
		}

		@Override
		public int seek(String udn, int inst, String unit, String target) {
			return native_dmcSeek(udn, inst, unit, target);
		}

		@Override
		public int setAVTransportURI(String udn, int inst, String playURI, String metadata) {
			int ret = 0;
			//设置播放源
			String url = "http://"+remoteDMRIp+":"+remoteDMRPort+"/_urn:schemas-upnp-org:service:AVTransport_control";
			// A UDN containing authDevice sends the URI to the AVTransport control URL of the
			// shared remote DMR; any other UDN goes through the native control point.
			if(udn.contains("authDevice")){
				ret = native_dpsSetAVTransportURI(url, inst, playURI, metadata);
			}else{
				ret = native_dmcSetAVTransportURI(udn, inst, playURI, metadata);
			}
			return ret;
		}

		@Override
		public int stop(String udn, int inst) {
			String url = "http://"+remoteDMRIp+":"+remoteDMRPort+"/_urn:schemas-upnp-org:service:AVTransport_control";
			//发送停止请求
			if(udn.contains("authDevice")){
				return native_dpsStop(url, inst);
			}else{
				return native_dmcStop(udn, inst);
			}
		}

		@Override
		public boolean getMute(String udn, int inst, String channel) {
			int getMute = native_dmcGetMute(udn, inst, channel);
			// Only a native result of 1 means muted; 0 and any error code read as false.
			return (1 == getMute);
		}

		@Override
		public int getVolume(String udn, int inst, String channel) {
			return native_dmcGetVolume(udn, inst, channel);
		}

		@Override
		public int setMute(String udn, int inst, String channel, boolean isMute) {
			int setMute = 0;
			if(isMute==true)
				setMute = 1;
			else
				setMute = 0;
			return native_dmcSetMute(udn, inst, channel, setMute);
		}

		@Override
		public int setVolume(String udn, int inst, String channel, int vol) {			
			return native_dmcSetVolume(udn, inst, channel, vol);
		}

		@Override
		public String setGeneralAction(String udn, int inst, String iav, String varList) {
			String url = "http://"+remoteDMRIp+":"+remoteDMRPort+"/_urn:schemas-upnp-org:service:GeneralControl_control";
			// Routing by UDN marker: setGeneralAction goes straight to the URL; authDevice handles
			// only the two port queries and returns null for anything else; other UDNs query ports
			// natively, and all remaining actions reach the generic native call at the end.
			if(udn.contains("setGeneralAction")){
				return native_dpsSetGeneralAction(url, inst, iav, varList);
			}else if(udn.contains("authDevice")){
				if(iav.contains("Mirror_GetMirrorPort")){
					String retStr = native_dpsSetGeneralAction(url, inst, iav, varList);
					if(!TextUtils.isEmpty(retStr) && retStr.contains("MirrorPort=")){
						// For example MirrorPort=7100 sets the mirror port to 7100 and the TCP
						// port to 7109; the DMR address is left as it is on this path.
						remoteMirrorPort = portAfter(retStr, "MirrorPort=");
						remoteMirrorTCPPort = remoteMirrorPort + 9;
					}
					return retStr;
				}else if(iav.contains("Mirror_GetRaoprPort")){
					String retStr = native_dpsSetGeneralAction(url, inst, iav, varList);
					if(retStr != null && retStr.contains("raopPort=")){
						remoteRaopPort = portAfter(retStr, "raopPort=");
						Log.i("DMCService", "remoteRaopPort="+remoteRaopPort);
					}
					return retStr;
				}
				return null;
			}else{
				if(iav.contains("Mirror_GetMirrorPort")){
					// Up to three attempts; the first non-null reply is used, and three null
					// replies give null.
					for(int i=0; i<3; i++){
						String retStr = native_dmcSetGeneralAction(udn, inst, iav, varList);
						if(retStr != null){
							String urlStr = native_dmcGetDeviceActionUrl(udn, DlnaDevice.GCS_TYPEString);
							// The host of the action URL, whatever its port.
							if(urlStr != null){
								// Only the host part of the action URL is kept, so the remote DMR
								// address follows the device that answered.
								remoteDMRIp = Uri.parse(urlStr).getHost();
							}
							if(retStr.contains("MirrorPort=")){
								remoteMirrorPort = portAfter(retStr, "MirrorPort=");
							}
							// These run even when the reply lacks MirrorPort=, deriving from the
							// previous mirror port; with 7100 the TCP port is 7109 and the DMR
							// port 7099.
							remoteMirrorTCPPort = remoteMirrorPort + 9;
							remoteDMRPort = remoteMirrorPort-1;
							Log.i("DMCService", "remoteDMRIp="+remoteDMRIp+", remoteMirrorPort="+remoteMirrorPort);
							return retStr;
						}
					}
					return null;
				}else if(iav.contains("Mirror_GetRaoprPort")){
					// Retries up to three times until a reply mentions raopPort, then stores the
					// parsed port.
					for(int i=0; i<3; i++){
						String retStr = native_dmcSetGeneralAction(udn, inst, iav, varList);
						if(retStr != null && retStr.contains("raopPort")){
							remoteRaopPort = portAfter(retStr, "raopPort=");
							Log.i("DMCService", "remoteRaopPort="+remoteRaopPort);
							return retStr;
						}
					}
					return null;
				}
			}
			return native_dmcSetGeneralAction(udn, inst, iav, varList);
		}

		@Override
		public String setDpsAction(String udn, int inst, String iav, String varList) {
			String url = "http://"+remoteDMRIp+":"+remoteDMRPort+"/_urn:schemas-upnp-org:service:GeneralControl_control";
			// A UDN containing setDpsAction targets the shared GeneralControl URL; any other UDN
			// uses the native call by UDN.
			if(udn.contains("setDpsAction")){
				return native_dpsSetDpsAction(url, inst, iav, varList);
			}else{
				return native_dmcSetDpsAction(udn, inst, iav, varList);
			}
		}

		@Override
		public int refreshContents(String dmsUDN) {
			// Always reports success without doing any work.
			return 0;
		}

		@Override
		public boolean setAutoStartup(boolean flag) {
			// Returns the flag unchanged; nothing is stored.
			return flag;
		}
		
	}
	
	//DMC的观察类
	private class DMCObserver implements IDMCObserver{
		@Override
		public int deviceUpdateNotify(DlnaDevice device) {
			Log.i("DMCService", "Notify an Device:"+device.nameString+ ", " + device.typeString);
			// The list is null after stopDmc, so late native events are dropped.
			if(callbacks != null){
				synchronized (callbacks) {
					for(IDMCCallback callback:callbacks){
						try {
							// Runs before each delivery, so every client sees the device after
							// confirmTypes.
							device.confirmTypes();
							callback.DeviceNotify(device);
						} catch (RemoteException e) {
							e.printStackTrace();
							// Returning right after removing the failed client keeps the for-each
							// loop from going on over a modified list; clients later in the list
							// miss this notification.
							callbacks.remove(callback);
							return 0;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int AVTStatusChangesNotify(String udn, String urlStr, String stateStr, String statuStr, String durationStr) {
			// All four strings must be non-null, since length() is called on each; empty ones
			// leave the matching RenderStatus fields at their defaults.
			RenderStatus status = new RenderStatus();
			if (urlStr.length() !=0) {
				status.urlString = urlStr;
			}
			if (stateStr.length() !=0) {
				status.stateString = stateStr;
				// STOPPED maps to 0, PLAYING to 1, PAUSED_PLAYBACK to 2 and NO_MEDIA_PRESENT to
				// -1; any other state keeps its text but leaves state at its default.
				if(stateStr.equals("STOPPED")){
					status.state = 0;
				}else if(stateStr.equals("PLAYING")){
					status.state = 1;
				}else if(stateStr.equals("PAUSED_PLAYBACK")){
					status.state = 2;
				}else if(stateStr.equals("NO_MEDIA_PRESENT")){
					status.state = -1;
				}
			}
			if (statuStr.length() !=0) {
				status.statusString = statuStr;
				// Only the exact status OK gives errcode 0; any other non-empty status gives -1.
				if(statuStr.equals("OK")){
					status.errcode = 0;
				}else{
					status.errcode = -1;
				}
			}
			if (durationStr.length() !=0) {
				// NOT_IMPLEMENTED leaves both durationString and duration unset.
				if (!durationStr.equals("NOT_IMPLEMENTED")) {
					status.durationString = durationStr.trim();
					String[] durArray = status.durationString.split(":");
					status.duration = 0;
					// "01:02:03" gives 3723 seconds, and a fraction of a second is dropped. With
					// fewer than three fields the duration stays 0, and fields after the third are
					// ignored.
					if (durArray.length >= 3) {
						try {
							int hours = Integer.parseInt(durArray[0].trim());
							int minutes = Integer.parseInt(durArray[1].trim());
							int seconds = Integer.parseInt(durArray[2].trim().split("\\.")[0]);
							status.duration = status.duration + hours * 3600;
							status.duration = status.duration + minutes * 60;
							status.duration = status.duration + seconds;
						} catch (NumberFormatException e) {
							// A non-numeric field leaves duration at whatever total was reached
							// before the failing parse, so 0 when the hours field fails.
							Log.e("DMCService", "Invalid duration: " + status.durationString);
						}
					} else {
						Log.e("DMCService", "Invalid duration: " + status.durationString);
					}
				}
			}
			if(callbacks != null){
				synchronized (callbacks) {
					// Same fan-out rule as device notifications: the first failing client is
					// removed and the rest are skipped for this event.
					for(final IDMCCallback callback:callbacks){
						try {
							callback.PlayStatusNotify(udn, status);
						} catch (RemoteException e) {
							e.printStackTrace();
							callbacks.remove(callback);
							return 0;
						}
					}
				}
			}
			return 0;
		}
	}
}
