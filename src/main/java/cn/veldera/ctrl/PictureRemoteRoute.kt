/*
 * Navigation entry that hands PictureRemote the navigation controller, the shared model and the id
 * route argument.
 */
package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.paged.PictureRemote

/**
 * Reads the id of "pictureRemote/{id}" from this destination's own back-stack entry.
 */
@Composable
internal fun PictureRemoteRoute(navController: NavHostController, activity: MainActivity) {
    // When there is no back-stack entry or no id argument, the id passed on is empty.
    val arguments = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments
    PictureRemote(navController, activity.sharedModel, arguments?.getString("id") ?: "")
}
