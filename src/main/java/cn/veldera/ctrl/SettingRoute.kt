/*
 * Navigation entry for DpSetting, which needs only the navigation controller.
 */
package cn.veldera.ctrl

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.veldera.ctrl.ui.paged.DpSetting

@Composable
internal fun SettingRoute(navController: NavHostController) {
    DpSetting(navController)
}
