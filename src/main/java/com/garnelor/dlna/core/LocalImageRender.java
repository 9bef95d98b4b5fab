/*
 * Shows an image URL on the device by passing it to a RemoteImageView; it keeps no status of its
 * own, and its playback, volume and transport methods do nothing or return fixed values.
 */
package com.garnelor.dlna.core;

import com.garnelor.dlna.dmc.RemoteImageView;
import com.garnelor.dlna.service.PositionInfo;
import com.garnelor.dlna.service.TransportInfo;

public class LocalImageRender extends ContentRenderBase {
	
	RemoteImageView remoteImageView = null;
	
	public LocalImageRender(String renderUdn) {
        super(renderUdn);
    }
	
	public void setRemoteImageView(RemoteImageView remoteImageView) {
		this.remoteImageView = remoteImageView;
	}

	/**
     * 设置需要播放的数据源，支持本地文件和网络图片
     */
    @Override
	public void setDataSource(String urlStr, String metaData) {
    	// With no view set through setRemoteImageView, the URL is dropped and nothing is shown;
    	// metaData is never used.
    	if (remoteImageView != null) {
    		remoteImageView.setImageUrl(urlStr);
    	}
	}
    
	@Override
	public void play() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void pause() {
	}

	/**
	 * An image has no timeline, so the position is always 0 and seek is ignored.
	 */
	@Override
	public int getPos() {
		return 0;
	}

	@Override
	public void seek(int positionSec) {
	}

	@Override
	public void setVolume(String channel, int DesiredVolume) {
	}

	@Override
	public boolean getMute(String channel) {
		return true;
	}

	@Override
	public int getVolume(String channel) {
		return 0;
	}

	@Override
	public void setMute(String channel, boolean DesiredMute) {
	}

	@Override
	public PositionInfo getPositionInfo() {
		return null;
	}
	
	@Override
	public String getCurrentTransportActions() {
		return null;
	}

	@Override
	public TransportInfo getTransportInfo() {
		return null;
	}
	

	@Override
	public String setDpsAction(String actionName, String operation) {
		return null;
	}

	@Override
	public String setGeneralAction(String actionName, String operation) {
		return null;
	}
}
