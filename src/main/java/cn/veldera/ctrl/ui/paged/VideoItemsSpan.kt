/*
 * Adapts a span function that needs the item into the grid's (scope, index) span callback by
 * fetching items[index] on each call, so the index must lie within items.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.garnelor.dlna.core.ContentInfoEx

class VideoItemsSpan(
  private val span: (
    LazyGridItemSpanScope,
    Int,
    ContentInfoEx,
  ) -> GridItemSpan,
  private val items: List<ContentInfoEx>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
    return span(scope, index, items[index])
  }
}
