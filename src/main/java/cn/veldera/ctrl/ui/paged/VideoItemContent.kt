/*
 * Renders the grid cell at an index as a DmcVideoItem and decides what a tap does. If the shared
 * model already holds a renderer, the item is pushed to it at once and the remote screen opens;
 * otherwise the push is parked in the shared model and the renderer list opens. Both routes carry
 * the item id.
 */
package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.widget.DmcVideoItem
import cn.veldera.ctrl.utils.DpsCtrlKit
import cn.veldera.lib.ctrlCore.MYOUController
import com.garnelor.dlna.core.ContentInfoEx

class VideoItemContent(
  private val items: List<ContentInfoEx>,
  private val dpsSharedModel: DpsSharedModel,
  private val context: Context,
  private val navController: NavController
) {
  @Composable
  operator fun invoke(
    scope: LazyGridItemScope,
    index: Int,
  ) {
    // Indexes the list directly, so the index must lie within items.
    val item = items[index]
    DmcVideoItem(
      item = item,
      sharedModel = dpsSharedModel,
      onClick = {
        if(dpsSharedModel.currentRender.value != null){
          val model = DpsCtrlKit.convertToPushContentModel(item,
            dpsSharedModel.currentRender.value!!.udnString)
          MYOUController.of(context).dpsPlayer.Push(model)
          navController.navigate("dpsRemote/0/"+item.id)
        }else{
          // The renderer id is empty because no renderer is chosen yet.
          dpsSharedModel.pendingPushContent.value=DpsCtrlKit.convertToPushContentModel(item,"");
          navController.navigate("dpsRenders/0/"+item.id)
        }


      }
    )

  }
}
