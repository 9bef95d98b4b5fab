/*
 * Process-wide static state and helpers around the native garnelor library, whose loading in the
 * static initializer sets status to 0, a value that getStartState and resetState both require.
 * Those two methods form a reference count: the first successful start picks an IPv4 address from
 * an eth or wlan interface into dlnaIp, later starts only raise the count, and the reset that
 * brings the count to zero clears it. The remaining members are static settings, SharedPreferences
 * helpers that keep flags, the DMS authorization token and the DMS UUID in one private preference
 * file, and a notification id counter.
 */
package com.garnelor.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class GarneLorUtil {
	/**
	 * Stays -1 if the native library fails to load, 0 after a successful load.
	 */
	private static int status = -1;
	private static int port;
	private static String appId;
	private static String deviceId;
	public static final String TAG_STRING="GarneLorUtil";
	private static boolean started = false;
	/**
	 * started is true exactly while startCount is above zero; each successful getStartState call
	 * adds one and each resetState call after a start removes one.
	 */
	private static int startCount = 0;
	private static int notificationId = -1;
	public static int remoteMirrorPort;
	public static int remoteMirrorTCPPort;
	public static String remoteDMRIp;
	public static int remoteDMRPort;
	public static String dlnaIp;
	public static int enableFoundDms = 0;
	public static int displayScale = 1;
	public static boolean enableLocaldmc=true;
	public static int remoteRaopPort;
	public static boolean bUseTCP=true;
	public static boolean bUseTCPAndroidRev=true;
	
	public static boolean isPoster=false;
	public static int eventPort=49141;
	static {
		try {
			System.loadLibrary("garnelor");
			status = 0;
		} catch (UnsatisfiedLinkError ex) {
			Log.e(TAG_STRING, ex.getMessage());
		}
	}
	
	public static void killGarneLor()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
		// Exit status 10 is used if execution continues after killProcess.
		System.exit(10);
	}

	/*
	 * return value: -1---------------the library is not loaded or no host IP is available
	 * 				1 ---------------it is already start
	 * 				0 ---------------start Successfully
	 */
	public static int getStartState(Context context) {

		int ret = -1;
		if (status != 0) {
			Log.i(TAG_STRING, "GarneLor [getStartState] is not init correctly");
			return ret;
		}

		// Repeat starts keep the existing dlnaIp; for example two calls return 0 then 1 and leave
		// startCount at 2.
		if (started) {
			startCount++;
			Log.e(TAG_STRING,"GarneLor [getStartState] --------is already start.");
			return 1;
		} else {
			String hostip = GarneLorUtil.getHostIp();
			// With no usable address nothing changes: started stays false and startCount is not
			// incremented.
			if (hostip == null) {
				Log.e(TAG_STRING,"Ip is unavailable,getStartState fails");
				return ret;
			}else
				GarneLorUtil.dlnaIp = hostip;
			ret=0;
			started = true;
			startCount++;
		}
		return ret;
	}

	public static void resetState(Context context) {
		if (status != 0) {
			Log.e(TAG_STRING,"GarneLor [resetState] is not init correctly");
			return;
		}
		// Without a prior successful start this returns early, so extra resets cannot push
		// startCount below zero.
		if (!started)
			return;
		startCount--;
		// dlnaIp is cleared with started, so it stays while other starts are still counted.
		if (startCount == 0){
			started = false;
			dlnaIp = null;
			Log.e(TAG_STRING,"GarneLor resetState");
		}
		Log.e(TAG_STRING,"resetState");
	}

	public static String getHostIp() {
		String hostIp = null;
		try {
			// Interfaces are checked in enumeration order, and the first non-loopback IPv4 address
			// on an interface whose name contains eth or wlan is returned.
			Enumeration nis = NetworkInterface.getNetworkInterfaces();
			InetAddress ia = null;
			while (nis.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) nis.nextElement();
				if (ni.getName().contains("eth")
						|| ni.getName().contains("wlan")) {
					Enumeration<InetAddress> ias = ni.getInetAddresses();
					// Stops at the first Inet4Address; if there is none, ia keeps the last address
					// seen, which the ':' check below rejects when it is IPv6.
					while (ias.hasMoreElements()) {
						ia = ias.nextElement();
						if (ia instanceof Inet4Address) {
							break;
						}

					}

					// ia is declared outside the loop, so it is null only when no interface
					// scanned so far had any address; an address-less interface reuses the
					// previous, already rejected value.
					if (ia == null) {
						continue;
					}
					if (!ia.isLoopbackAddress()) {
						
						// A ':' in the textual form marks an IPv6 address.
						if (ia.getHostAddress().indexOf(":") != -1) {
							continue;
						} else {
							hostIp = ia.getHostAddress();
							Log.e(TAG_STRING,"getHostip = " + hostIp);
							break;
						}
					}
				}
			}

		} catch (Exception ex) {
			Log.e(TAG_STRING,"fail to get host ip :\n");
			return null;
		}
		return hostIp;
	}

	public static void setPort(int _port) {
		port = _port;
	}

	public static int getPort() {
		return port;
	}

	public static String getAppID(){
		return appId;
		
	}
	public static void setAppID(String id){
		appId = id;
	}
	
	public static String getDeviceID(){
		return deviceId;
	}
	
	public static void setDeviceID(String id){
		deviceId = id;
	}
		
	private static final String PREF_NAME = "GarneLorUtil";
	private static final String KEY_DMS_AUTH_TOKEN = "DMS Authorization Token";
	private static final String KEY_DMS_UUID = "DMS Unique Device Name";
	/**
	 * A null context skips the write silently, and a null value throws NullPointerException when
	 * unboxed for putBoolean.
	 */
	public static void putPreference(Context context,String key,Boolean value){
		if(context!=null){
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	public static void putPreference(Context context,String key,String value){
		if(context!=null){
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	/**
	 * Write device Authorization Token in app preferences
	 * @param context
	 * @param auth_token
	 * @return: return 0: success
	 * 			others : failure occur
	 */
	public static int setAuthorizationToken (Context context, String auth_token) {
		// Yields 0 for any non-null context because the boolean returned by commit() is not
		// checked; -1 only for a null context.
		int result = -1;
        if (context != null){
        	SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_DMS_AUTH_TOKEN, auth_token);
            editor.commit();
            result = 0;
        }
        return result;
	}
	
	/**
	 * Read device Authorization Token from app preferences
	 * @param context
	 * @return: return device token if success;
	 * 			return empty string "" if failure
	 */
	public static String getAuthorizationToken(Context context) {	
		if(context!=null){
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
			// A missing token and a null context return the same default.
			return prefs.getString(KEY_DMS_AUTH_TOKEN, "");
		} else {
			return "";
		}
	}
	
	public static int setMediaServerUUID (Context context, String uuid) {
		// Same contract as setAuthorizationToken: 0 for any non-null context, -1 otherwise, with
		// commit()'s result ignored.
		int result = -1;
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_DMS_UUID, uuid);
            editor.commit();
            result = 0;
		}
        return result;
	}
		
	public static String getMediaServerUUID (Context context) {
    	// context must be non-null here, since it is used without a check; a null one throws
    	// NullPointerException.
    	SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		return prefs.getString(KEY_DMS_UUID, "");
	}
	
	public static int getNotificationId() {
		// notificationId starts at -1, so successive calls return 0, 1, 2 and so on.
		++notificationId;
		return notificationId;
	}
	
}
