package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Lets the item take the whole row of the grid.
 */
object PictureFullLineSpan5 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // Spanning maxLineSpan fills the whole row whatever column count the grid has.
        return GridItemSpan(scope.maxLineSpan)
    }
}
