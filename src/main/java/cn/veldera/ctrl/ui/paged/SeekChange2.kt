package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableIntState

import cn.veldera.lib.IDps.IDpsController

import kotlin.jvm.internal.Ref

class SeekChange2(
    private val dpsSdk: Ref.ObjectRef<IDpsController>,
    private val progress: MutableIntState
) : (Int) -> Unit {
    /**
     * Same order as SeekChange: update the state, then seek to it.
     */
    override fun invoke(newValue: Int) {
        progress.intValue = newValue
        dpsSdk.element.dpsPlayer.SetSeek(progress.intValue)
    }
}
