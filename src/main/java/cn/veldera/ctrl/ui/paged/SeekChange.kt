package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableIntState

import cn.veldera.lib.IDps.IDpsController

import kotlin.jvm.internal.Ref

class SeekChange(
    private val dpsSdk: Ref.ObjectRef<IDpsController>,
    private val progress: MutableIntState
) : (Int) -> Unit {
    /**
     * Local progress is set first, then that same value is sent to SetSeek.
     * Same order as VolumeChange: update the state, then seek to it.
     */
    override fun invoke(newValue: Int) {
        progress.intValue = newValue
        dpsSdk.element.dpsPlayer.SetSeek(progress.intValue)
    }
}
