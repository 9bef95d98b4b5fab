/*
 * Checks that navigating to the webview route makes the page's WebView load the decoded url
 * argument.
 */
package cn.veldera.ctrl

import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun webviewRouteShowsItsUrlArgument() {
        // Built but not created: MainNavGraph only needs it as an argument, while the content runs
        // in the rule's ComponentActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val url = "http://127.0.0.1:18603/filepreview?src=/help.html"
        val enter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { EnterTransition.None }
        val exit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = { ExitTransition.None }
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "blank") {
                // Starting on a blank destination and navigating from an effect means the webview
                // route is reached by a real navigate after the graph is set, with the url encoded
                // into one segment.
                composable("blank") { LaunchedEffect(Unit) { nav.navigate("webview/" + Uri.encode(url)) } }
                MainNavGraph(enter, exit, enter, exit, enter, exit, enter, exit, nav, activity)(this)
            }
        }
        rule.waitForIdle()
        // Robolectric's WebView shadow records the address of the last loadUrl, which must equal
        // url after the route decoded it; the !! fails the test if no WebView was found.
        assertEquals(url, shadowOf(findWebView(rule.activity.window.decorView)!!).lastLoadedUrl)
    }

    /**
     * Depth-first over the view tree: the first WebView met wins, and null means none exists.
     */
    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
