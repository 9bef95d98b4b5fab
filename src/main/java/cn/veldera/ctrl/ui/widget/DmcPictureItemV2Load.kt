/*
 * Runs the same fetch-on-IO, decode-on-Default steps as the plain picture loader, then also sets
 * an aspect-ratio state from the decoded bitmap. The thumbnail state is set even when decoding
 * yields null.
 */
package cn.veldera.ctrl.ui.widget

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DmcPictureItemV2Load(
    private val context: Context,
    private val imageId: Long?,
    private val thumbnail: MutableState<Bitmap?>,
    private val aspectRatio: MutableState<Float>,
) {
    suspend fun load() {
        withContext(Dispatchers.IO) {
            DmcPictureItemThumbnail(context, imageId).load()
        }?.let {
            val decodedThumbnail = withContext(Dispatchers.Default) {
                ThumbnailDecoder(it).decode()
            }
            DmcPictureItemV2Setter.setThumbnail(thumbnail, decodedThumbnail)
            // Only a decoded bitmap changes the ratio: square or landscape, e.g. 1920×1080, gives
            // 16:9 (about 1.78); portrait gives 9:16 (0.5625).
            decodedThumbnail?.let { img ->
                DmcPictureItemV2Setter.setAspectRatio(
                    aspectRatio,
                    if (img.width >= img.height) 16f / 9f else 9f / 16f,
                )
            }
        }
    }
}
