package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Lets the item take the whole row of the grid.
 */
object PictureFullLineSpan4 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan tracks the current column count, so this stays a full row.
        return GridItemSpan(scope.maxLineSpan)
    }
}
