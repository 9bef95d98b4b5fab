/*
 * Embeds the ad SDK's banner view in Compose. The view is created and told to load inside
 * remember, then shown through AndroidView. A DisposableEffect keyed to the same view destroys it.
 */
package cn.veldera.ctrl.ui.widget

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import cn.veldera.lib.wozkit.WozLogger
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError

/**
 * Hosts the ad SDK's banner view for the given position id; the banner loads once when it enters
 * composition and is destroyed when it leaves. A failed load is only logged.
 */
@Composable
fun GDTBannerAd(adPositionId: String) {
    // The composition must be hosted by an Activity context itself; any other context fails this
    // cast.
    val activity = LocalContext.current as Activity
    // Keyed on adPositionId: a new id builds and loads a fresh view, and the effect below disposes
    // the old one because its key changes.
    val bannerView = remember(adPositionId) {
        UnifiedBannerView(activity, adPositionId, object : UnifiedBannerADListener {
            override fun onNoAD(adError: AdError) {
                WozLogger.e("banner $adPositionId: ${adError.errorMsg}")
            }

            override fun onADReceive() {}
            override fun onADExposure() {}
            override fun onADClosed() {}
            override fun onADClicked() {}
            override fun onADLeftApplication() {}
        }).apply { loadAD() }
    }
    // The view is destroyed when it leaves composition or when the key changes to a new view.
    DisposableEffect(bannerView) {
        onDispose { bannerView.destroy() }
    }
    // fillMaxWidth lets the banner take the full row width; its height comes from the view itself.
    AndroidView(factory = { bannerView }, modifier = Modifier.fillMaxWidth())
}
