/*
 * Bridges picture-thumbnail loading to Compose state: loadPictureBitmap hands the state to
 * DmcPictureItemLoad, and setThumbnail is a single assignment, so every composable reading that
 * state recomposes when the bitmap changes.
 */
package cn.veldera.ctrl.ui.widget

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/**
 * Thumbnail holder of DmcPictureItem: the loaded bitmap is written into the item's state.
 */
internal object DmcPictureItemSetter {
    fun setThumbnail(thumbnail: MutableState<Bitmap?>, bitmap: Bitmap?) {
        thumbnail.value = bitmap
    }
}

/**
 * Loads the thumbnail of the local picture with this MediaStore id into bitmapState.
 */
suspend fun loadPictureBitmap(context: Context, id: Long?, bitmapState: MutableState<Bitmap?>) {
    DmcPictureItemLoad(context, id, bitmapState).load()
}
