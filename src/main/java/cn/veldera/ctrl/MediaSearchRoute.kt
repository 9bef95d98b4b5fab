package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.paged.MediaSearch

/**
 * Reads the mediaType of "mediaSearch/{mediaType}" from this destination's own back-stack entry;
 * a missing or non-numeric one gives -1.
 */
@Composable
internal fun MediaSearchRoute(navController: NavHostController, activity: MainActivity) {
    val arguments = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments
    MediaSearch(navController, arguments?.getString("mediaType")?.toIntOrNull() ?: -1, activity.sharedModel)
}
