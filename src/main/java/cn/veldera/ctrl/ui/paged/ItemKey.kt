/*
 * Keys a grid item as "<id>_<index>", so repeated ids stay unique.
 */
package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

internal object ItemKey : Function2<Int, ContentInfoEx, Any> {
    override fun invoke(index: Int, media: ContentInfoEx): Any {
        return "${media.id}_$index"
    }
}
