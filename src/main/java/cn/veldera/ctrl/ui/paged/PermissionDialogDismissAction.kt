/*
 * Hides the permission dialog by setting its flag to false; no permission request is made.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

class PermissionDialogDismissAction(
    private val showPermissionDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPermissionDialog.value = false
    }
}
