package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

class ShowStopDialogOn2(
    private val showStopDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only ever sets true; repeated calls leave the dialog flag unchanged.
     */
    override fun invoke() {
        showStopDialog.value = true
    }
}
