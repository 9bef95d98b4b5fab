package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

/**
 * 关闭停止弹窗的动作。
 */
internal fun hideStopDialogAction(showStopDialog: MutableState<Boolean>): () -> Unit = {
    showStopDialog.value = false
}
