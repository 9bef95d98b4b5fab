package cn.veldera.ctrl.ui.paged

import androidx.navigation.NavController

/**
 * The music bar's action leaves the page, as the video bar's does.
 */
fun DpsMusicBack(navController: NavController) {
    navController.popBackStack()
}
