package cn.veldera.ctrl.ui.paged

import android.content.Context
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.data.MusicViewModel
import com.garnelor.dlna.core.ContentDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A media server picked in the sheet closes it; a switch to another server reloads the music list.
 */
fun DeviceClick(
    coroutineScope: CoroutineScope,
    musicViewModel: MusicViewModel,
    dpsSharedModel: DpsSharedModel,
    context: Context,
    device: ContentDevice,
    switched: Boolean,
    onClose: () -> Unit
) {
    onClose()
    if (switched) {
        coroutineScope.launch { musicViewModel.load(dpsSharedModel, context) }
    }
}
