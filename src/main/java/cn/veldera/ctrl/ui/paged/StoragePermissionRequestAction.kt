/*
 * Hides the permission dialog, then launches a single system request for every permission held in
 * the given MultiplePermissionsState.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
class StoragePermissionRequestAction(
    private val showPermissionDialog: MutableState<Boolean>,
    private val storagePermissionState: MultiplePermissionsState
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the request, so the dialog is dismissed before the system
        // prompt appears.
        showPermissionDialog.value = false
        storagePermissionState.launchMultiplePermissionRequest()
    }
}
