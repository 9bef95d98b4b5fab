/*
 * Navigation entry that shows the Home page with the activity's shared model.
 */
package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.paged.Home

@Composable
internal fun MainRoute(navController: NavHostController, activity: MainActivity) {
    Home(navController, activity.sharedModel)
}
