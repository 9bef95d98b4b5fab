/*
 * Renders the stop dialog's confirm button, which hides the dialog and stops the SDK player.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.veldera.ctrl.ui.widget.DpsButton
import cn.veldera.lib.IDps.IDpsController

/**
 * 停止弹窗的确定按钮：点击后关闭弹窗并发送 Stop 命令。
 */
@Composable
fun stopConfirmButton(
    dpsSdk: IDpsController,
    showStopDialog: MutableState<Boolean>,
) {
    // The dialog is hidden before Stop() runs, so it closes even if that call throws.
    DpsButton(
        text = "确定",
        onClick = {
            showStopDialog.value = false
            dpsSdk.dpsPlayer.Stop()
        },
    )
}
