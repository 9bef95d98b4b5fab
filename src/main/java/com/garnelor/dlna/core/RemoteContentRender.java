/*
 * Controls a render device on the network by forwarding each playback, volume and transport
 * request to the static DmcClientWraper.sClient, with this render's UDN and instance 0. Status
 * comes back the other way: the constructor registers the object as controller client, and
 * DlnaPlayStatusNotify replaces mStatus when a notification names this render. getPos and seek
 * convert between whole seconds and the H:MM:SS text the device uses.
 */
package com.garnelor.dlna.core;

import android.util.Log;

import com.garnelor.dlna.service.PositionInfo;
import com.garnelor.dlna.service.RenderStatus;
import com.garnelor.dlna.service.TransportInfo;

/**
 * 远程播放设备
 */
public class RemoteContentRender extends ContentRenderBase implements DmcClientWraper.IDmcControllerClient  {

    public RemoteContentRender(String renderUdn) {
        super(renderUdn);
        // Registers this object so that status notifications from DmcClientWraper arrive through
        // DlnaPlayStatusNotify.
        DmcClientWraper.setControllerClient(this);
    }
    
	/**
     * 开始播放
     */
    @Override
    public void play() {
    	Log.d("jdoe", "play!");
    	// Speed "1" asks for normal-rate playback, as in the UPnP AVTransport Play action.
    	DmcClientWraper.sClient.play(mRenderUdn, 0, "1");
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
    	DmcClientWraper.sClient.stop(mRenderUdn, 0);
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
    	DmcClientWraper.sClient.pause(mRenderUdn, 0);
    }

    /**
     * 取得当前播放时间
     */
    @Override
    public int getPos() {
    	PositionInfo posInfo	= DmcClientWraper.sClient.getPositionInfo(mRenderUdn, 0);
    	if (null == posInfo){
        	Log.d("jdoe", "getPositionInfo (null == positionInfo)================");
    		return 0;
    	}
        if (null == posInfo.relTime) {
        	Log.d("jdoe", "getPositionInfo (null == positionInfo.relTime)================");
        	return 0;
        }
        // "NOT_IMPLEMENTED" is the value a UPnP device reports when it does not track relative
        // time, so it counts as position 0, like an empty string.
        if (posInfo.relTime.length() == 0 || posInfo.relTime.equals("NOT_IMPLEMENTED"))
        	return 0;
        
        // Expects H:MM:SS with three integer fields, e.g. "01:02:05" gives 3600 + 120 + 5 = 3725
        // seconds; a fraction of a second, as in "01:02:05.500", is dropped.
        String[] strs 	= posInfo.relTime.trim().split(":");
        
        int pos = 0; 
        pos += (new Integer(strs[0].trim())) * 3600;
        pos += (new Integer(strs[1].trim())) * 60;
        pos += new Integer(strs[2].trim().split("\\.")[0]);
      
        return pos;
        
    }
    
    /** 
     * 跳转到指定的时间
     */
    @Override
    public void seek(int positionSec) {
    	// Splits seconds into fields, e.g. 3725 gives hour 1, min 2 and sec 5, so the target is
    	// "01:02:05"; hours past 99 simply print wider.
    	int hour	= positionSec / 3600;
    	int min		= positionSec % 3600 / 60;
    	int sec		= positionSec % 60;
        
        String relTime = String.format("%02d:%02d:%02d", hour, min, sec);

        // "REL_TIME" makes the device read the target as time from the start of the track.
        DmcClientWraper.sClient.seek(mRenderUdn, 0, "REL_TIME", relTime);
    }
    
    // 把URI和元数据通过SetAVTransportURI交给远程渲染设备
    @Override
    public void setDataSource(String urlStr, String metaData) {
    	Log.d("RemoteContentRender", "setAVTransportURI:" + urlStr + ", metaData=" + metaData);
		DmcClientWraper.sClient.setAVTransportURI(mRenderUdn, 0, urlStr, metaData);
	}

    @Override
    public String getCurrentTransportActions() {
    	return DmcClientWraper.sClient.getCurrentTransportActions(mRenderUdn, 0);
    }

    @Override
    public PositionInfo getPositionInfo() {
    	return DmcClientWraper.sClient.getPositionInfo(mRenderUdn, 0);
    }

    @Override
    public TransportInfo getTransportInfo() {
    	return DmcClientWraper.sClient.getTransportInfo(mRenderUdn, 0);
    }

    @Override
    public boolean getMute(String channel) {
    	return DmcClientWraper.sClient.getMute(mRenderUdn, 0, channel);
    }

    @Override
    public int getVolume(String channel) {
    	return DmcClientWraper.sClient.getVolume(mRenderUdn, 0, channel);
    }

    @Override
    public void setMute(String channel, boolean DesiredMute) {
    	DmcClientWraper.sClient.setMute(mRenderUdn, 0, channel, DesiredMute);
    }

    @Override
    public void setVolume(String channel, int DesiredVolume) {
    	DmcClientWraper.sClient.setVolume(mRenderUdn, 0, channel, DesiredVolume);
    }
    
    @Override
    public String setGeneralAction(String actionName, String operation) {
    	return DmcClientWraper.sClient.setGeneralAction(mRenderUdn, 0, actionName, operation);
    }

    @Override
    public String setDpsAction(String actionName, String operation) {
    	return DmcClientWraper.sClient.setDpsAction(mRenderUdn, 0, actionName, operation);
    }
    
    // 来自远程的异步通知, some change occurred;
	@Override
	public void DlnaPlayStatusNotify(String mediaUdn, RenderStatus newStatus) {
		// Notifications for other renders are ignored; a match replaces the whole status object
		// instead of copying its fields.
		if (mediaUdn.equals(mRenderUdn)) {
			mStatus = newStatus;
			notifyStatusChanged();
		}
	}
}
