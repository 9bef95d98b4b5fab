/*
 * Copies each non-null player status into the progress, volume and maximum-progress states, with
 * the duration feeding the maximum.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableIntState

import cn.veldera.lib.POCO.PlayerStatus

class StatusCallback(
    private val progress: MutableIntState,
    private val volume: MutableIntState,
    private val maxProgress: MutableIntState
) : (PlayerStatus?) -> Unit {
    override fun invoke(status: PlayerStatus?) {
        // A null status leaves all three states unchanged.
        if (status == null) return
        progress.intValue = status.progress
        volume.intValue = status.volume
        maxProgress.intValue = status.duration
        if (status.volume == 0) {
            volume.intValue
        }
    }
}
