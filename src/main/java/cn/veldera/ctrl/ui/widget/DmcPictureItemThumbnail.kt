/*
 * Looks up an image's thumbnail bytes through the content resolver by nullable id; callers skip a
 * null result.
 */
package cn.veldera.ctrl.ui.widget

import android.content.Context
import cn.veldera.ctrl.utils.loadImageThumbnailFromCacheOrMediaStore

internal class DmcPictureItemThumbnail(private val context: Context, private val imageId: Long?) {
    fun load(): ByteArray? {
        return context.contentResolver.loadImageThumbnailFromCacheOrMediaStore(imageId)
    }
}
