package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.widget.DmcMusicItem
import cn.veldera.ctrl.ui.widget.DmcPictureItem
import cn.veldera.ctrl.ui.widget.DmcVideoItem
import cn.veldera.ctrl.utils.DpsCtrlKit
import cn.veldera.lib.ctrlCore.MYOUController
import com.garnelor.dlna.core.ContentInfoEx
import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_AUDIO
import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_IMAGE

/**
 * One search result, drawn as the list of its media type draws it. A tap pushes it to the current
 * render and opens the remote (pictures their own remote), or keeps it pending for the render list.
 */
@Composable
fun MediaSearchItem(
    item: ContentInfoEx,
    currentMediaType: Int,
    dpsSharedModel: DpsSharedModel,
    context: Context,
    navController: NavController
) {
    // Pictures use -1 in the render list route, which leads on to the picture remote.
    val type = if (currentMediaType == MEDIA_TYPE_IMAGE) -1 else currentMediaType
    val onClick = {
        if (dpsSharedModel.currentRender.value != null) {
            val model = DpsCtrlKit.convertToPushContentModel(item, dpsSharedModel.currentRender.value!!.udnString)
            MYOUController.of(context).dpsPlayer.Push(model)
            if (type == -1) navController.navigate("pictureRemote/" + item.id)
            else navController.navigate("dpsRemote/" + type + "/" + item.id)
        } else {
            dpsSharedModel.pendingPushContent.value = DpsCtrlKit.convertToPushContentModel(item, "")
            navController.navigate("dpsRenders/" + type + "/" + item.id)
        }
    }
    when (currentMediaType) {
        MEDIA_TYPE_AUDIO -> DmcMusicItem(item, onClick)
        MEDIA_TYPE_IMAGE -> DmcPictureItem(item, dpsSharedModel, onClick)
        else -> DmcVideoItem(item, dpsSharedModel, onClick)
    }
}
