/*
 * Manages a single interstitial ad from the GDT SDK, shared across the app. create tears down any
 * previous ad, builds a new one with muted autoplay video options, clears the ready flag and
 * starts a load. The listener sets isIadCanShow on a successful load and clears it on failure.
 * After a close, a five-minute timer starts another load on the main thread. loadIad does nothing
 * until create has run, and the listener callbacks dereference iad with !!, so they expect an ad
 * to exist.
 */
package cn.veldera.ctrl.utils

import android.app.Activity

import cn.veldera.lib.wozkit.WozLogger

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

object  GDTUIADKit{

    /**
     * Holds the one live ad; it is null until the first create and is replaced by each later
     * create.
     */
    private var iad:UnifiedInterstitialAD?=null

    /**
     * True from a successful load until the next create or failed load; a close does not clear it.
     */
    var isIadCanShow=false

    fun create(context: Activity): UnifiedInterstitialAD {
        // The old instance is closed and destroyed before the reference is overwritten, so only
        // one ad is ever held.
        if(iad!=null){
            iad!!.close()
            iad!!.destroy() //销毁广告对象
        }
        iad=UnifiedInterstitialAD(context, INTERSTITIAL_POS_ID, unifiedInterstitialADListener)
        //设置视频相关的参数。
        val builder = VideoOption.Builder()
        val videoOption:VideoOption=builder.setAutoPlayMuted(true) //是否静音
            .setAutoPlayPolicy(0) //自动播放策略
            .build() //VideoOption参数最终需要调用调用到build（）方法
        //调用load方法之前需要设置VideoOption
        iad!!.setVideoOption(videoOption)
        // Cleared until the load result is known; onADReceive sets it.
        isIadCanShow=false
        loadIad()
        return iad!!

    }

    /**
     * Does nothing when no ad has been created yet.
     */
    fun loadIad(){
        if(iad!=null){
            //需调用LoadAd方法获取广告数据
            iad!!.loadAD()
        }

    }

    fun showIad(){
    }

    /**
     * One listener is shared by every ad that create builds; its callbacks act on whatever iad
     * holds at that moment.
     */
    var unifiedInterstitialADListener: UnifiedInterstitialADListener =
        object : UnifiedInterstitialADListener {
            override fun onADReceive() { //广告加载成功回调
                isIadCanShow=true
                // Only video ads get the media listener; other pattern types skip it.
                if (iad!!.getAdPatternType() == 2) { //视频广告
                    iad!!.setMediaListener(unifiedInterstitialMediaListener) //注意如果是视频广告，需要设置UnifiedInterstitialMediaListener，如果是非视频广告则无需设置
                }
            }

            override fun onVideoCached() { //视频素材缓存成功，可在此回调后进行广告展示
            }

            // A failed load clears the flag and is logged; the next load comes from create or after a
            // close.
            override fun onNoAD(adError: AdError) { //广告加载失败回调
                isIadCanShow=false
                WozLogger.json(adError)
            }

            override fun onADExposure() { //插屏广告曝光回调
            }

            override fun onADClicked() {
                //插屏广告点击回调
                iad!!.close()
            }

            override fun onADLeftApplication() {
            }

            override fun onADOpened() {
            }

            // Each close schedules exactly one reload. The subscription is not stored, so the
            // reload cannot be cancelled, and closes that come in quick succession each queue
            // their own reload.
            override fun onADClosed() {

                //插屏广告关闭回调
                //每隔5分钟加载一次插屏
                Completable.timer(5, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        loadIad()
                    }
            }

            override fun onRenderSuccess() {
            }

            override fun onRenderFail() {
            }
        }

    /**
     * Attached only to video ads, and every callback here is empty.
     */
    var unifiedInterstitialMediaListener: UnifiedInterstitialMediaListener = object :
        UnifiedInterstitialMediaListener {
        override fun onVideoInit() {
        }

        override fun onVideoLoading() {
        }

        override fun onVideoReady(videoDuration: Long) {
        }

        override fun onVideoStart() {
        }

        override fun onVideoPause() {
        }

        override fun onVideoComplete() {
        }

        override fun onVideoError(adError: AdError) {
        }

        override fun onVideoPageOpen() {
        }

        override fun onVideoPageClose() {
        }
    }



}
