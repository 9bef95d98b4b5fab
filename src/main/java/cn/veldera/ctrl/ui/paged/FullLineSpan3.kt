package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpan3 : Function1<LazyGridItemSpanScope, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // Takes every column of the current line, so the item stands alone.
        return GridItemSpan(scope.maxLineSpan)
    }
}
