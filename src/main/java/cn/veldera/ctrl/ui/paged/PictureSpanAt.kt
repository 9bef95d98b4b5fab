package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.garnelor.dlna.core.ContentInfoEx

/**
 * Looks up the span of the item at the given index.
 */
class PictureSpanAt(val span: (LazyGridItemSpanScope, Int, ContentInfoEx)->GridItemSpan, val items: List<ContentInfoEx>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The item itself is passed so the span rule can depend on content; an out-of-range index
        // throws.
        return span(scope,index,items.get(index))
    }
}
