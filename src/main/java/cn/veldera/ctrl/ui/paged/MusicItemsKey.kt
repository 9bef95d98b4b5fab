/*
 * Turns an (index, item) key function into an index-only lookup over a fixed list.
 */
package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

class MusicItemsKey(
    private val key: (Int, ContentInfoEx) -> Any,
    private val items: List<ContentInfoEx>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index]);
    }
}
