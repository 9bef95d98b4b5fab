/*
 * Adapts a Boolean callback to setShowMirrorDialog, passing the dialog's state holder and the
 * requested visibility.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

class MirrorDialogSetter(
    private val showMirrorDialog: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        setShowMirrorDialog(showMirrorDialog, show)
    }
}
