package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

class VideoItemsContentType(
  private val items: List<ContentInfoEx>,
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? {
    // Throws on an out-of-range index even though the item is unused.
    items[index]
    // All items share the default (null) content type.
    return null
  }
}
