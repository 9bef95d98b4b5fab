/*
 * Produces a video thumbnail for Compose in two steps: DmcVideoItemThumbnail fetches the raw
 * bytes, and ThumbnailDecoder turns them into a bitmap.
 */
package cn.veldera.ctrl.ui.widget

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the thumbnail of the local video with this MediaStore id into bitmapState: the read runs on
 * IO and the decode on Default. If no bytes come back, the state keeps its current value.
 */
suspend fun loadVideoBitmap(context: Context, id: Long?, bitmapState: MutableState<Bitmap?>) {
    withContext(Dispatchers.IO) {
        DmcVideoItemThumbnail(context, id).load()
    }?.let {
        // A non-null array that fails to decode still assigns null and clears any earlier bitmap;
        // only a null fetch leaves the state untouched.
        bitmapState.value = withContext(Dispatchers.Default) {
            ThumbnailDecoder(it).decode()
        }
    }
}
