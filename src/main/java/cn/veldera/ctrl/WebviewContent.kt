/*
 * Route content for the in-app web page: the url comes from the current back-stack entry, and
 * DpsWebView gets an empty string when it is absent.
 */
package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.widget.DpsWebView

/**
 * Shows the decoded url argument of "webview/{url}" in DpsWebView.
 */
@Composable
internal fun WebviewContent(navController: NavHostController) {
    val arguments = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments
    DpsWebView(arguments?.getString("url") ?: "", navController)
}
