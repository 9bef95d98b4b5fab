/*
 * Closes the overlay-permission dialog by clearing its state flag, without requesting any
 * permission.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

class OverlayPermissionDialogDismiss(
    private val showOverlayPermissionDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showOverlayPermissionDialog.value = false
    }
}
