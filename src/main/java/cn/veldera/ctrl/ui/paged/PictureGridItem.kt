package cn.veldera.ctrl.ui.paged

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.widget.DmcPictureItem
import cn.veldera.ctrl.utils.DpsCtrlKit
import cn.veldera.lib.ctrlCore.MYOUController

import com.garnelor.dlna.core.ContentInfoEx

/**
 * Picture cell; on click it pushes the picture to the current render,
 * or asks for a render first when none is chosen.
 */
@Composable
fun LazyGridItemScope.PictureGridItem(index:Int, items: List<ContentInfoEx>, dpsSharedModel: DpsSharedModel, context: Context, navController: NavController) {

    // Throws if index is outside items.
    val item = items.get(index)
        DmcPictureItem(item,dpsSharedModel){
            // With a render chosen, the push goes out first, then the remote view opens for this
            // id.
            if(dpsSharedModel.currentRender.value != null){
                val pushContentModel =  DpsCtrlKit.convertToPushContentModel(item,dpsSharedModel.currentRender.value!!.udnString)

                MYOUController.of(context).dpsPlayer.Push(pushContentModel)
                navController.navigate("pictureRemote/${item.id}")
            }else{
                val pushContentModel =  DpsCtrlKit.convertToPushContentModel(item,"")
                // With no render yet, the push waits in pendingPushContent with an empty udn
                // before the render list opens.
                dpsSharedModel.pendingPushContent.value = pushContentModel
                navController.navigate("dpsRenders/-1/${item.id}")
            }

        }

}
