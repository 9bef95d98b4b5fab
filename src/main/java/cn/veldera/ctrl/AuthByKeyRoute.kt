/*
 * Navigation entry that shows the AuthByKey page with the navigation controller and the activity's
 * shared model.
 */
package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.paged.AuthByKey

@Composable
internal fun AuthByKeyRoute(navController: NavHostController, activity: MainActivity) {
    AuthByKey(navController, activity.sharedModel)
}
