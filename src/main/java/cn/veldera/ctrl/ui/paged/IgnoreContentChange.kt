package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

// Default item handler for ArrowNavigation: does nothing
object IgnoreContentChange : (Int, ContentInfoEx?) -> Unit {
    /**
     * Both arguments are ignored, so a null info is accepted.
     */
    override fun invoke(index: Int, info: ContentInfoEx?) {}
}
