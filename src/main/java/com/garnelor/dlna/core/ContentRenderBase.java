/*
 * Abstract player contract for DLNA rendering: subclasses implement transport, volume and action
 * calls for one renderer identified by UDN, while the base holds a RenderStatus and pushes it to a
 * single listener through notifyStatusChanged.
 */
package com.garnelor.dlna.core;

import com.garnelor.dlna.service.PositionInfo;
import com.garnelor.dlna.service.RenderStatus;
import com.garnelor.dlna.service.TransportInfo;

/**
 * 渲染对象基类: the player a pushed item plays on (a remote renderer or a local player). Keeps the
 * render's status and tells the listener when it changes.
 */
public abstract class ContentRenderBase {

	public interface IStatusChangedListener {
		void onStatusChanged(RenderStatus renderStatus);
	}

	protected String mRenderUdn;
	/**
	 * One RenderStatus object lives as long as the render; the listener receives this same
	 * instance each time, not a snapshot.
	 */
	protected RenderStatus mStatus = new RenderStatus();
	protected int mBufferingPercents = 0;
	private IStatusChangedListener mListener = null;

	public ContentRenderBase(String renderUdn) {
		this.mRenderUdn = renderUdn;
	}

	public void setStatusChangedListener(IStatusChangedListener listener) {
		this.mListener = listener;
	}

	protected void notifyStatusChanged() {
		// The field is read once, so a concurrent setStatusChangedListener(null) cannot land
		// between the check and the call.
		IStatusChangedListener listener = mListener;
		if (listener != null) {
			listener.onStatusChanged(mStatus);
		}
	}

	public abstract void setDataSource(String urlStr, String metaData);

	public abstract void play();

	public abstract void stop();

	public abstract void pause();

	public abstract int getPos();

	public abstract void seek(int positionSec);

	public abstract void setVolume(String channel, int DesiredVolume);

	public abstract boolean getMute(String channel);

	public abstract int getVolume(String channel);

	public abstract void setMute(String channel, boolean DesiredMute);

	public abstract PositionInfo getPositionInfo();

	public abstract String getCurrentTransportActions();

	public abstract TransportInfo getTransportInfo();

	public abstract String setDpsAction(String actionName, String operation);

	public abstract String setGeneralAction(String actionName, String operation);
}
