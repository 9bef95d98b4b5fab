/*
 * Shows a web page in Compose by hosting an Android WebView that loads the given url.
 */
package cn.veldera.ctrl.ui.widget

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController

@Composable
fun DpsWebView(
    url: String,
    navController: NavController
) {
    // System back pops the navigation stack and leaves the screen, instead of going back through
    // the WebView's page history.
    BackHandler {
        navController.popBackStack()
    }

    AndroidView(
        factory = { context ->
            WebView(context).apply {
                //在 WebView 内打开页面
                this.webViewClient = WebViewClient()
                //支持js解析
                this.settings.apply {
                    javaScriptEnabled = true
                }
                // This runs only in factory, so a later change of url does not reload the page.
                loadUrl(url)
            }
        }
    )
}
