/*
 * Asks the content resolver for a video's thumbnail bytes by its nullable id; the result may be
 * null.
 */
package cn.veldera.ctrl.ui.widget

import android.content.Context
import cn.veldera.ctrl.utils.loadVideoThumbnailFromCacheOrMediaStore

internal class DmcVideoItemThumbnail(private val context: Context, private val videoId: Long?) {
    fun load(): ByteArray? {
        return context.contentResolver.loadVideoThumbnailFromCacheOrMediaStore(videoId)
    }
}
