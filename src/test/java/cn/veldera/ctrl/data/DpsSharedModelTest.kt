/*
 * Tests DpsSharedModel's recent-search list and how a device refresh keeps or drops the current
 * selections, with the SDK interfaces answered by reflection proxies.
 */
package cn.veldera.ctrl.data

import android.os.Looper
import cn.veldera.lib.IDps.IDpsContentDevice
import cn.veldera.lib.IDps.IDpsController
import cn.veldera.lib.IDps.IDpsRenderDevice
import com.garnelor.dlna.core.ContentDevice
import com.garnelor.dlna.core.RenderDevice
import com.garnelor.dlna.service.DlnaDevice
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DpsSharedModelTest {

    @Test
    fun recentSearchesKeepTheLastThreeDistinctTermsNewestFirst() {
        val model = DpsSharedModel()
        // Worked trace: a, b, c give [c, b, a]; b again moves to the front, [b, c, a]; the blank
        // term is ignored; d gives [d, b, c] and a drops out past three.
        listOf("a", "b", "c", "b", " ", "d").forEach { model.addRecentSearch(it) }
        assertEquals(listOf("d", "b", "c"), model.recentSearches.value)
        model.removeRecentSearch("b")
        assertEquals(listOf("d", "c"), model.recentSearches.value)
    }

    @Test
    fun refreshRebindsTheCurrentDevicesByUdn() {
        fun dlna(udn: String) = DlnaDevice().apply { udnString = udn; nameString = udn }
        var renders = listOf(RenderDevice(dlna("uuid:tv-1")), RenderDevice(dlna("uuid:tv-2")))
        var servers = listOf(ContentDevice(dlna("uuid:dms-1")))
        // Every method of these proxies returns a fresh copy of the current list, so reassigning
        // renders and servers changes what the next refresh sees.
        val renderApi = proxy<IDpsRenderDevice> { ArrayList(renders) }
        val contentApi = proxy<IDpsContentDevice> { ArrayList(servers) }
        val controller = proxy<IDpsController> { m -> when (m) {
            "IsStartUp" -> true; "getRenderDevice" -> renderApi; "getContentDevice" -> contentApi; else -> null } }

        val model = DpsSharedModel()
        model.refreshRenderDevice(controller, 0)
        model.refreshContentDevice(controller, 0)
        // The lists are read only after the main looper has run the work the refresh queued.
        idle()
        model.setCurrentRenderByUdn("uuid:tv-2")
        model.setCurrentContentByUdn("uuid:dms-1")

        // The same receiver comes back as a new object: the selection follows it; a server that left is dropped.
        renders = listOf(RenderDevice(dlna("uuid:tv-2")))
        servers = listOf(ContentDevice(dlna("uuid:dms-2")))
        model.refreshRenderDevice(controller, 0)
        model.refreshContentDevice(controller, 0)
        idle()
        // Same instance, not just same UDN: the current render is the new object from the
        // refreshed list.
        assertSame(model.renderDevice.value[0], model.currentRender.value)
        assertNull(model.currentContent.value)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Answers each call by the method's name alone; the arguments and the proxy itself are
     * ignored.
     */
    private inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T
}
