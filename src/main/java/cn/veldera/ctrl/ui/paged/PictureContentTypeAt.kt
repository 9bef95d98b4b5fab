package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

/**
 * Content type of the item at the given index; picture items have none.
 */
class PictureContentTypeAt(val items: List<ContentInfoEx>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // The lookup only bounds-checks the index; every item shares one null content type.
        items.get(index)
        return null
    }
}
