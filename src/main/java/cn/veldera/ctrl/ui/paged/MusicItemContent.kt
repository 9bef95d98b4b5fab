/*
 * Renders one lazy-list music entry by index, pairing it with a handler built from the shared
 * model, context and navigation controller.
 */
package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.widget.DmcMusicItem
import com.garnelor.dlna.core.ContentInfoEx

class MusicItemContent(
    private val items: List<ContentInfoEx>,
    private val dpsSharedModel: DpsSharedModel,
    private val context: Context,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list's count must equal items.size.
        val item = items[index];
        DmcMusicItem(item, musicItemClick(dpsSharedModel, item, context, navController));
    }
}
