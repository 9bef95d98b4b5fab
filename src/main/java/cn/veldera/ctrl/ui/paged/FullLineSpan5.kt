package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpan5 : Function1<LazyGridItemSpanScope, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // Spans maxLineSpan, so the item fills its whole row.
        return GridItemSpan(scope.maxLineSpan)
    }
}
