package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpan6 : Function1<LazyGridItemSpanScope, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // Full-width span: the item occupies every column of its line.
        return GridItemSpan(scope.maxLineSpan)
    }
}
