package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Lets the item take the whole row of the grid.
 */
object PictureFullLineSpan6 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan is the column count, so the row stays full when columns change.
        return GridItemSpan(scope.maxLineSpan)
    }
}
