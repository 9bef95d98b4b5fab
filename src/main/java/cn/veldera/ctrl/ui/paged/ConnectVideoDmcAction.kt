/*
 * Wraps connectDefaultDmc as a no-argument callback, passing the "dpsVedio" tag with the shared
 * model and nav controller.
 */
package cn.veldera.ctrl.ui.paged

import androidx.navigation.NavController

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.lib.IDps.IDpsController

import kotlin.jvm.internal.Ref

class ConnectVideoDmcAction(
    private val dpsSharedModel: DpsSharedModel,
    private val controller: Ref.ObjectRef<IDpsController>,
    private val navController: NavController
) : () -> Unit {
    /**
     * The controller is read from the reference on each call, so a value set into it after
     * construction is used.
     */
    override fun invoke() = connectDefaultDmc(dpsSharedModel, controller.element, navController, "dpsVedio")
}
