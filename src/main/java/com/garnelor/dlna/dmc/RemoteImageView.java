/*
 * Each setImageUrl call starts its own thread to load the bitmap and posts the result back to the
 * view's thread. loadBitmap decodes a local file or fetches over HTTP(S) with timeouts, returning
 * null on failure; the posted step shows the bitmap only while its URL is still the last one set.
 */
package com.garnelor.dlna.dmc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows the picture at a URL (http or a local file path), loaded off the main thread.
 */
public class RemoteImageView extends ImageView {

	private String mImageUrl;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String urlStr) {
		mImageUrl = urlStr;
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(urlStr);
				post(new Runnable() {
					@Override
					public void run() {
						// 只显示最后一次设置的图片
						if (urlStr != null && urlStr.equals(mImageUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap loadBitmap(String urlStr) {
		if (urlStr == null) {
			return null;
		}
		if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
			return BitmapFactory.decodeFile(urlStr);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("RemoteImageView", "load image fails: " + urlStr);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
