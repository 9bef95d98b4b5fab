/*
 * Construction sets the system properties and starts the devices; start then makes the controller,
 * runs BehindLicence.start and waits until the SDK lists the rig's devices, copying them into
 * model as the UI would, and useMediaServer makes the server current. close undoes both steps, and
 * waitFor is the polling helper all the tests share.
 */
package cn.veldera.ctrl.ui.paged

import android.os.Looper
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.lib.POCO.StartUpCfg
import cn.veldera.lib.ctrlCore.BehindLicence
import cn.veldera.lib.ctrlCore.MYOUController
import java.net.DatagramSocket
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.devices.MediaServerDevice
import stubs.devices.TvReceiver

/**
 * The SDK started behind the licence check (the test calls MYOUController's private initServices
 * itself) with a TV receiver and a media server from stubs.devices on one loopback SSDP port.
 */
class SdkRig(withMediaServer: Boolean = true) {
    /**
     * Binding port 0 yields a free port number; the socket is closed and the number is passed to
     * the devices and to ssdp.targets.
     */
    private val ssdpPort = DatagramSocket(0).use { it.localPort }
    val tv: TvReceiver
    /** Generated files: three pictures ("picture_red", ..), three songs ("tone_440Hz", ..), three videos ("clip_1", ..). */
    val dms: MediaServerDevice?
    lateinit var controller: MYOUController
    val model = DpsSharedModel()

    init {
        // Set before the devices and the controller are created, and cleared in close.
        System.setProperty("robolectric.bindRealServices", "true")
        System.setProperty("ssdp.targets", "127.0.0.1:$ssdpPort")
        tv = TvReceiver("RigTV", 0, ssdpPort).start()
        dms = if (withMediaServer) MediaServerDevice("RigDMS" + ssdpPort, ssdpPort).start() else null
    }

    fun start(mediaServerName: String? = null, mirror: Boolean = false): SdkRig {
        val app = RuntimeEnvironment.getApplication()
        controller = MYOUController.of(app) as MYOUController
        if (mirror) controller.useMirror()
        // Local DMC on, local DMS off; MediaServerName is set only when a name is passed.
        val cfg = StartUpCfg().apply {
            IsEnableLocaldmc = true
            IsEnableLocaldms = false
            if (mediaServerName != null) MediaServerName = mediaServerName
        }
        BehindLicence.start(controller, cfg)
        // Devices of earlier tests may still be listed by the SDK; the model gets this rig's only.
        model.renderDevice.value = waitFor { controller.renderDevice.GetAllOnlineDevices().filter { it.udnString == tv.udn() }.ifEmpty { null } }
        // The rig's receiver becomes the current render.
        model.currentRender.value = model.renderDevice.value.first()
        if (dms != null) {
            model.contentDevice.value = waitFor { controller.contentDevice.GetAllOnlineDevices().filter { it.udnString == dms.udn() }.ifEmpty { null } }
        }
        return this
    }

    /** Chooses the media server as the current one, as its sheet does. */
    fun useMediaServer(): SdkRig {
        // Needs start to have been run with a server, since contentDevice is filled there.
        val device = model.contentDevice.value.first()
        model.currentContent.value = device
        controller.contentDevice.ConnectByUdnString(device.udnString)
        return this
    }

    fun close() {
        // The guard lets close run when start was never called.
        if (::controller.isInitialized) controller.Close()
        tv.stop()
        dms?.stop()
        System.clearProperty("robolectric.bindRealServices")
        System.clearProperty("ssdp.targets")
    }

    companion object {
        fun <T> waitFor(check: () -> T?): T {
            // Each round advances the main looper by 50 ms, checks, then sleeps 20 ms of real time
            // for other threads; the first non-null result is returned, and after 10 seconds it
            // throws AssertionError.
            val end = System.currentTimeMillis() + 10000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                check()?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("timed out")
        }
    }
}
