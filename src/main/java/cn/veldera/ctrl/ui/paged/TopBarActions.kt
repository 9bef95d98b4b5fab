package cn.veldera.ctrl.ui.paged

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.lib.ctrlCore.MYOUController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Share button of the media bar: opens the media server sheet, refreshing its device list without
 * clearing what is shown.
 */
@Composable
fun TopBarActions(
    coroutineScope: CoroutineScope,
    dpsSharedModel: DpsSharedModel,
    isSheetOpen: Boolean,
    setSheetOpen: (Boolean) -> Unit
) {
    val context = LocalContext.current
    IconButton(onClick = {
        if (!isSheetOpen) {
            dpsSharedModel.refreshContentDevice(MYOUController.of(context), clearFirst = false)
        }
        coroutineScope.launch { setSheetOpen(true) }
    }) {
        Icon(Icons.Filled.Share, contentDescription = null)
    }
}
