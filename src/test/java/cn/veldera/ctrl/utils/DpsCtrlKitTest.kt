package cn.veldera.ctrl.utils

import com.garnelor.dlna.core.ContentInfoEx
import com.garnelor.dlna.service.ContentInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DpsCtrlKitTest {

    @Test
    fun parsesTheRenderCfg() {
        assertEquals(mapOf("speed" to "1", "track" to "", "rotate" to "90"),
            DpsCtrlKit.parseRenderCfgToMap("speed=0.5&track&rotate=90&speed=1"))
    }

    @Test
    fun convertsAnItemForThePushToTheChosenReceiver() {
        val info = ContentInfoEx(ContentInfo().apply {
            id = "video-3"; title = "海边"; mediaClasString = "object.item.videoItem"
            resourceUrl = "http://127.0.0.1:49152/video-3.mp4"
        }, ContentInfoEx.MEDIA_TYPE_VIDEO)
        val model = DpsCtrlKit.convertToPushContentModel(info, "uuid:tv-1")
        assertEquals(listOf("uuid:tv-1", ContentInfoEx.MEDIA_TYPE_VIDEO, "海边", "object.item.videoItem", "http://127.0.0.1:49152/video-3.mp4"),
            listOf(model.DeviceUdn, model.MediaType, model.Title, model.MediaClasString, model.ResourceUrl))
    }

}
