package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.data.VedioViewModel

/**
 * Loads the video list on every resume; VedioViewModel.load keeps a list it already holds.
 */
class DpsVedioObserver(
    private val viewModel: VedioViewModel,
    private val dpsSharedModel: DpsSharedModel,
    private val context: Context
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            viewModel.load(dpsSharedModel, context)
        }
    }
}
