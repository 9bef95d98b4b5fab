package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.utils.DpsCtrlKit
import cn.veldera.lib.ctrlCore.MYOUController
import com.garnelor.dlna.core.ContentInfoEx

/**
 * Music row click: push to the current render and open the remote, or keep the push pending and
 * let the user pick a render first.
 */
fun musicItemClick(
    dpsSharedModel: DpsSharedModel,
    item: ContentInfoEx,
    context: Context,
    navController: NavController
): () -> Unit = {
    if (dpsSharedModel.currentRender.value != null) {
        val model = DpsCtrlKit.convertToPushContentModel(item, dpsSharedModel.currentRender.value!!.udnString)
        MYOUController.of(context).dpsPlayer.Push(model)
        navController.navigate("dpsRemote/1/" + item.id)
    } else {
        dpsSharedModel.pendingPushContent.value = DpsCtrlKit.convertToPushContentModel(item, "")
        navController.navigate("dpsRenders/1/" + item.id)
    }
}
