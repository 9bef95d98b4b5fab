/*
 * Applies one speed option: stores it, sends it to the player, shows a toast and closes the sheet.
 */
package cn.veldera.ctrl.ui.paged

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import cn.veldera.lib.IDps.IDpsController

class SpeedSelected(
    private val speed: Int,
    private val dpsSdk: IDpsController,
    private val context: Context,
    private val playbackSpeed: MutableIntState,
    private val showSpeedSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        playbackSpeed.intValue = speed
        // Speed is kept in hundredths, so 150 is sent as the string "1.5" and 100 as "1.0".
        dpsSdk.dpsPlayer.SetSpeed((speed / 100.0).toString())
        Toast.makeText(
            context,
            "倍速: ${speed / 100.0}x",
            Toast.LENGTH_SHORT
        ).show()
        showSpeedSheet.value = false
    }
}
