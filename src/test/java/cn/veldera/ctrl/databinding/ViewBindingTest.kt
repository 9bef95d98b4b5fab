/*
 * Checks three generated view bindings: inflate finds every required view by its id, and bind on a
 * root that lacks one throws a NullPointerException whose message gives the full resource name of
 * the missing id.
 */
package cn.veldera.ctrl.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import cn.veldera.ctrl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val inflater = LayoutInflater.from(context)

    @Test
    fun dpsWebBindsWebViewAndNamesItWhenMissing() {
        val binding = ActivityDpsWebBinding.inflate(inflater)
        assertSame(binding.root.findViewById(R.id.webView), binding.webView)
        // main is the root view itself, not a child looked up below it.
        assertSame(binding.root, binding.main)

        // An empty ConstraintLayout has none of the ids, so bind fails on webView; the name in the
        // message has the form package:id/name.
        val e = assertThrows(NullPointerException::class.java) { ActivityDpsWebBinding.bind(ConstraintLayout(context)) }
        assertEquals("Missing required view with ID: cn.veldera.ctrl:id/webView", e.message)
    }

    @Test
    fun netFailBindsStatusTextAndNamesItWhenMissing() {
        val binding = ActivityNetFailBinding.inflate(inflater)
        assertSame(binding.root.findViewById(R.id.tv_network_status), binding.tvNetworkStatus)

        val e = assertThrows(NullPointerException::class.java) { ActivityNetFailBinding.bind(ConstraintLayout(context)) }
        assertEquals("Missing required view with ID: cn.veldera.ctrl:id/tv_network_status", e.message)
    }

    @Test
    fun splashBindsItsFiveViewsAndNamesTheFirstMissingOne() {
        // Inflating the full layout must yield all five fields, each the same object findViewById
        // returns.
        val binding = ActivitySplashGdtBinding.inflate(inflater)
        assertSame(binding.root.findViewById(R.id.loading_text), binding.loadingText)
        assertSame(binding.root.findViewById(R.id.mini_app_logo), binding.miniAppLogo)
        assertSame(binding.root.findViewById(R.id.splash_ad_container), binding.splashAdContainer)
        assertSame(binding.root.findViewById(R.id.splash_logo), binding.splashLogo)
        assertSame(binding.root.findViewById(R.id.splash_main), binding.splashMain)

        // Take the ad container out: the text and mini logo are still found, the container is named.
        val root = ActivitySplashGdtBinding.inflate(inflater).root
        // Removed from a second, fresh inflate, so the binding checked above stays whole and
        // exactly one id is missing here.
        root.removeView(root.findViewById(R.id.splash_ad_container))
        // With only one id absent, the message can name no other, whatever order bind checks the
        // ids in.
        val e = assertThrows(NullPointerException::class.java) { ActivitySplashGdtBinding.bind(root) }
        assertEquals("Missing required view with ID: cn.veldera.ctrl:id/splash_ad_container", e.message)
    }
}
