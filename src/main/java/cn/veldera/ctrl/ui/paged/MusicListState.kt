/*
 * Creates a new LazyListState at the top on every call.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.LazyListState

internal object MusicListState : () -> LazyListState {
    override fun invoke() = LazyListState()
}
