/*
 * The outer service holds friendlyName, sharedType and started, which IDMSServiceImpl reads and
 * writes while start_stop_DMS drives the native server. A start first publishes contents, then
 * calls native_dmsStart with host, port, name, UUID and token from GarneLorUtil. onCreate starts
 * it at once when the auto-start preference is set, and onDestroy stops it.
 */
package com.garnelor.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.garnelor.application.GarneLorUtil;
import com.garnelor.dlna.core.ContentInfoEx;

/**
 * Bound service that runs the phone's own DLNA media server (DMS) through native methods and
 * exposes it through IDMSService. The shared items are the phone's videos, audio and images
 * from MediaStore, chosen by the shared type.
 */
public class DMSService extends Service {

	// 共享类型(位)
	public static final int SHARED_TYPE_VIDEO = 1;
	public static final int SHARED_TYPE_AUDIO = 2;
	/**
	 * Bits combine: 5 shares video and image, and the default of 7 shares all three.
	 */
	public static final int SHARED_TYPE_IMAGE = 4;

	/**
	 * Read in onCreate from the preferences file named GarneLorUtil; setAutoStartup writes it
	 * through GarneLorUtil.putPreference.
	 */
	private static final String KEY_DMS_AUTO_STARTUP = "DMS Auto Startup";

	private IDMSServiceImpl serviceImpl = null;
	private String friendlyName = Build.MODEL;
	private int sharedType = SHARED_TYPE_VIDEO | SHARED_TYPE_AUDIO | SHARED_TYPE_IMAGE;
	/**
	 * Set only after native_dmsStart returns 0; it gates renaming and republishing.
	 */
	private boolean started = false;

	@Override
	public void onCreate() {
		super.onCreate();
		serviceImpl = new IDMSServiceImpl();
		// 设置了自启动则创建时即开启DMS
		if (getSharedPreferences("GarneLorUtil", MODE_PRIVATE).getBoolean(KEY_DMS_AUTO_STARTUP, false)) {
			// Runs before any client binds, so it uses the default name and all three shared
			// types.
			serviceImpl.start_stop_DMS(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceImpl;
	}

	@Override
	public void onDestroy() {
		if (serviceImpl != null) {
			serviceImpl.start_stop_DMS(false);
			serviceImpl = null;
		}
		super.onDestroy();
	}

	private native int native_dmsStart(String hostIp, int port, String friendlyName, String uuid, String authToken);

	private native int native_dmsStop();

	private native int native_dmsSetFriendlyName(String friendlyName);

	private native void native_dmsClearContents();

	private native int native_dmsAddContent(int mediaType, String id, String title, String filePath, String mimeType, long size);

	// 把共享类型对应的本地媒体交给DMS
	private void publishContents() {
		// Clearing first makes a republish after setSharedType replace the list rather than add to
		// it.
		native_dmsClearContents();
		if ((sharedType & SHARED_TYPE_VIDEO) != 0) {
			addMediaStoreContents(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentInfoEx.MEDIA_TYPE_VIDEO, "video-", "video/%");
		}
		if ((sharedType & SHARED_TYPE_AUDIO) != 0) {
			addMediaStoreContents(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentInfoEx.MEDIA_TYPE_AUDIO, "audio-", "audio/%");
		}
		if ((sharedType & SHARED_TYPE_IMAGE) != 0) {
			addMediaStoreContents(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentInfoEx.MEDIA_TYPE_IMAGE, "image-", "image/%");
		}
	}

	private void addMediaStoreContents(Uri uri, int mediaType, String idPrefix, String mimePattern) {
		String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE,
				MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE};
		Cursor cursor;
		try {
			// The projection order fixes the column indexes 0 to 4 read below; a pattern such as
			// "video/%" matches every MIME type of that kind.
			cursor = getContentResolver().query(uri, projection, MediaStore.MediaColumns.MIME_TYPE + " LIKE ?",
					new String[]{mimePattern}, null);
		} catch (SecurityException e) {
			// 没有读取媒体的权限时不共享该类型
			Log.e("DMSService", "no permission to read " + uri);
			// Only this kind is skipped; the other shared kinds are still published.
			return;
		}
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// The prefix keeps ids apart across collections: video row 42 becomes "video-42".
				native_dmsAddContent(mediaType, idPrefix + cursor.getLong(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getLong(4));
			}
		} finally {
			cursor.close();
		}
	}

	// DMS实体
	private class IDMSServiceImpl extends IDMSService.Stub {

		@Override
		public void setServerFriendlyName(String name, boolean bImmediatly) {
			friendlyName = name;
			// 立即生效时通知正在运行的DMS改名
			if (bImmediatly && started) {
				native_dmsSetFriendlyName(name);
			}
		}

		@Override
		public void setSharedType(int type) {
			sharedType = type;
			if (started) {
				publishContents();
			}
		}

		@Override
		public boolean setAutoStartup(boolean flag) {
			GarneLorUtil.putPreference(DMSService.this, KEY_DMS_AUTO_STARTUP, flag);
			return flag;
		}

		@Override
		public int start_stop_DMS(boolean start) {
			if (start) {
				if (started) {
					// A second start returns 1 and does not republish.
					return 1;
				}
				publishContents();
				int ret = native_dmsStart(GarneLorUtil.getHostIp(), GarneLorUtil.getPort(), friendlyName,
						GarneLorUtil.getMediaServerUUID(DMSService.this),
						GarneLorUtil.getAuthorizationToken(DMSService.this));
				if (ret != 0) {
					Log.e("DMSService", "DMS start fail! " + ret);
					// A failed start returns the native code with started still false, although
					// contents were already published.
					return ret;
				}
				started = true;
				Log.i("DMSService", "DMS started");
				return 0;
			} else {
				if (!started) {
					return 0;
				}
				// started is cleared before native_dmsStop, whatever that call returns.
				started = false;
				return native_dmsStop();
			}
		}
	}
}
