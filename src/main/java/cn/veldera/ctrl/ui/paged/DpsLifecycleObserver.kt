/*
 * Links the renderer connection and status polling to a lifecycle: each resume connects to the
 * current renderer, starts a StatusCallback subscription that fills the shared progress, volume
 * and duration states, and calls showIad; pause and destroy hand the timer holder to
 * keepTimerSafe.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableIntState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.utils.GDTUIADKit
import cn.veldera.lib.IDps.IDpsController

import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref

class DpsLifecycleObserver(
    private val dpsSdk: Ref.ObjectRef<IDpsController>,
    private val dpsSharedModel: DpsSharedModel,
    private val timer: Ref.ObjectRef<Disposable?>,
    private val progress: MutableIntState,
    private val volume: MutableIntState,
    private val maxProgress: MutableIntState
) : LifecycleEventObserver {

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // The current renderer is read again at every resume.
                dpsSdk.element.renderDevice.ConnectByUdnString(
                    dpsSharedModel.currentRender.value?.udnString
                )
                // A subscription is only started while the holder is empty, so a resume with a
                // Disposable still stored doesn't add a second one.
                if (timer.element == null) {
                    timer.element = dpsSdk.element.dpsPlayer.Query().subscribe(
                        StatusCallback(progress, volume, maxProgress)
                    )
                }
                GDTUIADKit.showIad()
            }

            Lifecycle.Event.ON_DESTROY -> {
                keepTimerSafe(timer)
            }

            Lifecycle.Event.ON_PAUSE -> {
                keepTimerSafe(timer)
            }
            else -> {}
        }
    }
}
