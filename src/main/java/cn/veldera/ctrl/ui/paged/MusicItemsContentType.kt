package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

class MusicItemsContentType(private val items: List<ContentInfoEx>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Every item shares the null content type; the lookup still checks the index.
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        return null
    }
}
