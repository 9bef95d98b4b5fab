/*
 * Plays one audio or video URL on the device through an Android MediaPlayer and keeps the shared
 * mStatus in step, calling notifyStatusChanged after each change. setDataSource builds a fresh
 * player and prepares it synchronously. play starts it, preparing the kept URL again if the player
 * was released, and pause and stop drive it. The MediaPlayer callbacks write completion and errors
 * back into the same status. The state codes are 0 after stop or completion, 1 after play and 2
 * after pause.
 */
package com.garnelor.dlna.core;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.garnelor.dlna.service.PositionInfo;
import com.garnelor.dlna.service.TransportInfo;

import java.io.IOException;

/**
 * 本地数字渲染对象，用于播放本地的音频、视频，现在支持系统支持的各种格式<br>
 */
public class LocalAVRender extends ContentRenderBase 
	implements MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null until setDataSource runs, and null again after stop; every control method except play
     * checks it before use.
     */
    MediaPlayer mediaPlayer = null;
    //显示视频的对象，通过setDisplay()传进来，在setDataSource()中再调用player.setDisplay()；
    SurfaceHolder surfaceHolder = null; 

    public LocalAVRender(String renderUdn) {
        super(renderUdn);
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }
    
    /**
     * 开始播放
     */
    @Override
    public void play() {
    	// urlString is set only by a successful prepare, so without one there is nothing to start.
    	if (mStatus.urlString == null)
    		return ;
    	
        // After stop the player is null but the URL is kept, so play prepares the same URL again.
        // After completion the state is 0 but the player still exists, so start replays it without
        // preparing.
        if (mStatus.state == 0 && mediaPlayer == null) {
        	try {
				setDataSource(mStatus.urlString, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        mediaPlayer.start();
        mStatus.state = 1;
        notifyStatusChanged();
    }
    
    /**
     * 停止播放
     */
    @Override
    public void stop() {
    	if (mediaPlayer != null) {
	    	mediaPlayer.stop();
	    	mediaPlayer.reset();
	    	mediaPlayer.release();
	    	mediaPlayer = null;
	    	mStatus.state = 0;
	    	notifyStatusChanged();
    	}
    }
    
    /**
     * 暂停播放
     */
    @Override
    public void pause() {
    	if (mediaPlayer != null) {
	    	mediaPlayer.pause();
	    	mStatus.state = 2;
	    	notifyStatusChanged();
    	}
    }
    
    /**
     * 取得当前播放时间
     */
    @Override
    public int getPos() {
    	if (mediaPlayer != null) {
    		// Converts milliseconds to whole seconds by integer division, e.g. 65999 ms gives 65.
    		return mediaPlayer.getCurrentPosition() / 1000;
    	} else {
    		return 0;
    	}
    }
    
    /** 
     * 跳转到指定的时间
     */
    @Override
    public void seek(int positionSec) {
        // Seconds become milliseconds, e.g. 90 becomes 90000; with no player the call does
        // nothing.
        if (mediaPlayer != null)
        	mediaPlayer.seekTo(positionSec * 1000);
    }

    /**
     * 设置需要播放的数据源，支持本地文件和网络文件
     * 创建MediaPlayer对象 => 设置onXXXListener监听器 =>  设置dataSource数据源 => prepared准备播放（同步阻塞，异步非阻塞）
     * 播放的一些方法只有在准备播放以后这个player才会有这个数据源 
     */
    @Override
	public void setDataSource(String urlStr, String metaData) {
    	// Releases any previous player first so only one is held at a time, and reports state 0.
    	// The old URL is dropped too, so play does nothing until a source has prepared.
    	this.stop();
    	mStatus.urlString = null;
    	
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            // The holder stored by setDisplay is applied only here, so a holder set later reaches
            // only the next player that is built.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(urlStr);
            // 调用android多媒体框架提供的同步prepare方法，prepare(s)方法会阻塞线程的执行
            mediaPlayer.prepare();
            
            // Duration is kept in whole seconds, the same unit as getPos.
            mStatus.duration = mediaPlayer.getDuration() / 1000;
            mStatus.errcode = 0;
            mStatus.urlString = urlStr;
            mBufferingPercents = 0;
        } catch (IllegalArgumentException e) {
        	// Every failure path leaves errcode 1 and urlString null, and the notify below still
        	// runs so listeners see the failure.
        	mStatus.errcode = 1;
            e.printStackTrace();
        } catch (IllegalStateException e) {
        	mStatus.errcode = 1;
            e.printStackTrace();
        } catch (IOException e) {
        	mStatus.errcode = 1;
            e.printStackTrace();
        }
        
        notifyStatusChanged();
	}
    
    /**
     * 播放完毕触发
     */
    @Override
	public void onCompletion(MediaPlayer mp) {
		mStatus.state = 0;
		notifyStatusChanged();
	}

    /**
     * 播放错误失败触发
     */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, which tells MediaPlayer not to go on and call
		// onCompletion.
		mStatus.errcode = 1;
		notifyStatusChanged();
		return true;
	}

	@Override
    public void onPrepared(MediaPlayer mp) {
		
	}

	@Override
    public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only non-negative percentages are stored; any other value leaves the last one in place.
		if (percent >= 0)
			mBufferingPercents	= percent;
	}


	
	/**
	 * Volume and mute are not handled here: getMute answers true and getVolume 0 for any channel,
	 * and the query and action methods below return null.
	 */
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
