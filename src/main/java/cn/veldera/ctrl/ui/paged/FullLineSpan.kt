package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Lets the item take the whole row of the grid.
 */
object FullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan equals the grid's column count, so the item fills the row at any width.
        // maxLineSpan tracks the current column count, so this stays a full row.
        // Spanning maxLineSpan fills the whole row whatever column count the grid has.
        // maxLineSpan is the column count, so the row stays full when columns change.
        // Taking maxLineSpan keeps the item a full row at every column count.
        // Takes every column of the current line, so the item stands alone.
        // Uses the full line span, leaving no room for neighbouring items.
        // Spans maxLineSpan, so the item fills its whole row.
        // Full-width span: the item occupies every column of its line.
        // Returns maxLineSpan so the item never shares its row.
        return GridItemSpan(scope.maxLineSpan)
    }
}
