package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.paged.DpsRemote

/**
 * Reads "dpsRemote/{type}/{id}" from this destination's own back-stack entry; a missing or
 * non-numeric type gives -1 and a missing id an empty one.
 */
@Composable
internal fun DpsRemoteRoute(navController: NavHostController, activity: MainActivity) {
    val arguments = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments
    DpsRemote(
        navController,
        activity.sharedModel,
        type = arguments?.getString("type")?.toIntOrNull() ?: -1,
        id = arguments?.getString("id") ?: ""
    )
}
