package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

/**
 * Shows or hides the mirror settings dialog held in showMirrorDialog.
 */
fun setShowMirrorDialog(showMirrorDialog: MutableState<Boolean>, show: Boolean) {
    showMirrorDialog.value = show
}
