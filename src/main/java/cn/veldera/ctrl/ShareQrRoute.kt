/*
 * Navigation entry that shows ShareQr with the activity's SDK controller.
 */
package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.paged.ShareQr

@Composable
internal fun ShareQrRoute(navController: NavHostController, activity: MainActivity) {
    ShareQr(navController, activity.DPSSDK)
}
