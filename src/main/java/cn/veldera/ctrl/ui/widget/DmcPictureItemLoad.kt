/*
 * Fetches a picture's thumbnail bytes on the IO dispatcher, decodes them on Default and passes the
 * result to DmcPictureItemSetter for the Compose state; if no bytes arrive, nothing is decoded or
 * set.
 */
package cn.veldera.ctrl.ui.widget

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DmcPictureItemLoad(
    private val context: Context,
    private val imageId: Long?,
    private val thumbnail: MutableState<Bitmap?>,
) {
    suspend fun load() {
        withContext(Dispatchers.IO) {
            DmcPictureItemThumbnail(context, imageId).load()
        }?.let {
            // Decoding happens off the IO pool, and its result goes to the setter unchanged, even
            // if null.
            val decodedThumbnail = withContext(Dispatchers.Default) {
                ThumbnailDecoder(it).decode()
            }
            DmcPictureItemSetter.setThumbnail(thumbnail, decodedThumbnail)
        }
    }
}
