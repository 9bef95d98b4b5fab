/*
 * Serves as a () -> Unit dismiss callback that hides the dialog by setting the shared MutableState
 * to false.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

class SkillUnsupportedDialogDismiss(private val showUnsupportedDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        hideUnsupportedDialog()
    }

    private fun hideUnsupportedDialog() {
        showUnsupportedDialog.value = false
    }
}
