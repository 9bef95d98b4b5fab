package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableIntState

import cn.veldera.lib.IDps.IDpsController

import kotlin.jvm.internal.Ref

class VolumeChange(
    private val dpsSdk: Ref.ObjectRef<IDpsController>,
    private val volume: MutableIntState
) : (Int) -> Unit {
    /**
     * Local volume is set first, then that same value is sent to SetVolume.
     * Same order as SeekChange: update the state, then send the volume.
     */
    override fun invoke(newValue: Int) {
        volume.intValue = newValue
        dpsSdk.element.dpsPlayer.SetVolume(volume.intValue)
    }
}
