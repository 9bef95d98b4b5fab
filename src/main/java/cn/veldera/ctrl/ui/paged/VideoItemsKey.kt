/*
 * Adapts a key function that needs the item into the index-only key callback a lazy grid takes.
 */
package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

class VideoItemsKey(
  private val key: (
    Int,
    ContentInfoEx,
  ) -> Any,
  private val items: List<ContentInfoEx>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return key(index, items[index])
  }
}
