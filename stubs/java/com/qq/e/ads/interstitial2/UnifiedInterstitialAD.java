// Stand-in for the ad SDK's interstitial ad (com.qq.e.ads.interstitial2.UnifiedInterstitialAD).
// Ads are not served here: every load reports "no ad" to the listener through onNoAD, on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoOption videoOption;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    /**
     * The listener is stored but never called, since no ad loads, while the SDK reports an
     * interstitial video's progress through this listener.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        if (destroyed) {
            return;
        }
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onNoAD(new AdError(AdError.NO_AD, "no ad for " + posId + ": ads are not served"));
            }
        });
    }

    /** No ad is ever received, so no ad pattern (video or otherwise) is known. */
    public int getAdPatternType() {
        return 0;
    }

    /** Nothing is shown, so there is nothing to close. */
    public void close() {
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
