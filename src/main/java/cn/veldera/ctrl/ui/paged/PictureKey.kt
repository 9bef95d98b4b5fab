package cn.veldera.ctrl.ui.paged

import com.garnelor.dlna.core.ContentInfoEx

/**
 * Key of a picture item: the media id followed by its index.
 */
object PictureKey : (Int, ContentInfoEx) -> String {
    override fun invoke(index: Int, media: ContentInfoEx): String {
        // The index suffix keeps keys unique when one id repeats, e.g. "7_0" and "7_3".
        return media.id.toString() + "_" + index
    }
}
