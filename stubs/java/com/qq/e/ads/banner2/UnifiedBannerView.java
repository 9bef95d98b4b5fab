// Stand-in for the ad SDK's banner view (com.qq.e.ads.banner2.UnifiedBannerView) hosted by the GDTBannerAd composable.
// Ads are not served here: the view stays empty and every load reports "no ad" through onNoAD, on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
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

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
