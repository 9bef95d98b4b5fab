/*
 * Hides the overlay-permission dialog, then opens the system settings screen where the overlay
 * permission is managed. The result is requested under REQUEST_ALERTWINDOW_PERMISSION_CODE.
 */
package cn.veldera.ctrl.ui.paged

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.compose.runtime.MutableState

import cn.veldera.ctrl.utils.REQUEST_ALERTWINDOW_PERMISSION_CODE

import kotlin.jvm.internal.Ref

class OverlayPermissionRequest(
    private val showOverlayPermissionDialog: MutableState<Boolean>,
    private val context: Ref.ObjectRef<Context>
) : () -> Unit {
    override fun invoke() {
        showOverlayPermissionDialog.value = false
        // The referenced context must be an Activity when this runs, since the cast throws
        // otherwise. The result is delivered to that Activity.
        val intent =
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        (context.element as Activity).startActivityForResult(
            intent,
            REQUEST_ALERTWINDOW_PERMISSION_CODE
        )
    }
}
