package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

/**
 * Looks up the key of the item at the given index.
 */
class PictureKeyAt(val key:(Int, ContentInfoEx)->Any, val items: List<ContentInfoEx>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items; otherwise IndexOutOfBoundsException is thrown.
        return key(index,items.get(index))
    }
}
