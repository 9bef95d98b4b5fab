/*
 * Wraps NavController.navigateUp as a no-argument callback; its Boolean result is discarded.
 */
package cn.veldera.ctrl.ui.paged

import androidx.navigation.NavController

class NavigateUpAction(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
