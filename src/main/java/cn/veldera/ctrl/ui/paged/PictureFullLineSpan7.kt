package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Lets the item take the whole row of the grid.
 */
object PictureFullLineSpan7 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // Taking maxLineSpan keeps the item a full row at every column count.
        return GridItemSpan(scope.maxLineSpan)
    }
}
