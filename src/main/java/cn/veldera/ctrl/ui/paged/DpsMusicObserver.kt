package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.data.MusicViewModel
import com.garnelor.dlna.core.ContentInfoEx

/**
 * Loads the music list on resume while the shown list is empty; MusicViewModel.load itself always
 * fetches again, so the check is made here.
 */
class DpsMusicObserver(
    private val musicViewModel: MusicViewModel,
    private val dpsSharedModel: DpsSharedModel,
    private val context: Context,
    private val medias: State<List<ContentInfoEx>>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME && medias.value.isEmpty()) {
            musicViewModel.load(dpsSharedModel, context)
        }
    }
}
