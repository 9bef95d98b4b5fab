/*
 * Calls DpsLifecycleObserver's onStateChanged directly, with a bare LifecycleRegistry owner,
 * against an SdkRig whose receiver was sent the server's first item; the observer shares its
 * results through the Ref and the Compose states passed to it.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import cn.veldera.ctrl.utils.DpsCtrlKit
import cn.veldera.lib.IDps.IDpsController
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleObserversTest {
    private val rig = SdkRig()
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    @After
    fun close() {
        rig.close()
    }

    @Test
    fun remoteObserverPollsThePlayerWhileResumedOnly() {
        rig.start().useMediaServer()
        val video = rig.controller.contentDevice.GetMediaContent(0).first()
        // Something must be playing so that the poll has a duration to report.
        rig.controller.dpsPlayer.Push(DpsCtrlKit.convertToPushContentModel(video, rig.model.currentRender.value!!.udnString))
        // Filled by the observer on resume and cleared on pause.
        val timer = Ref.ObjectRef<Disposable?>()
        // -1 is not a volume, so a match with the receiver shows that the poll wrote it.
        val volume = mutableIntStateOf(-1)
        val duration = mutableIntStateOf(0)
        val observer = DpsLifecycleObserver(Ref.ObjectRef<IDpsController>().apply { element = rig.controller },
            rig.model, timer, mutableIntStateOf(0), volume, duration)

        observer.onStateChanged(owner, Lifecycle.Event.ON_RESUME)
        val polling = timer.element!!
        SdkRig.waitFor { if (duration.intValue > 0) true else null }
        assertEquals(rig.tv.volume(), volume.intValue)

        observer.onStateChanged(owner, Lifecycle.Event.ON_PAUSE)
        // Pausing disposes the poll and empties the Ref.
        assertTrue(polling.isDisposed)
        assertNull(timer.element)
    }

}
