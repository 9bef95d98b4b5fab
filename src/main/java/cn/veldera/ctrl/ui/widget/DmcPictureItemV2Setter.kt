/*
 * Does the same job as the first picture setter with a second state: loadPictureBitmapV2 hands
 * both states to DmcPictureItemV2Load, and the setter writes the bitmap and the aspect ratio in
 * two separate assignments. Each composable reading either state recomposes on its own write, so
 * the caller of the setter decides the order in which they change.
 */
package cn.veldera.ctrl.ui.widget

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/**
 * Thumbnail holder of DmcPictureItemV2: the loaded bitmap and its aspect ratio are written into the
 * item's states.
 */
internal object DmcPictureItemV2Setter {
    fun setThumbnail(thumbnail: MutableState<Bitmap?>, bitmap: Bitmap?) {
        thumbnail.value = bitmap
    }

    fun setAspectRatio(aspectRatio: MutableState<Float>, ratio: Float) {
        aspectRatio.value = ratio
    }
}

/**
 * Loads the thumbnail of the local picture with this MediaStore id, and the ratio it is shown at.
 */
suspend fun loadPictureBitmapV2(
    context: Context,
    id: Long?,
    bitmapState: MutableState<Bitmap?>,
    aspectRatioState: MutableState<Float>
) {
    DmcPictureItemV2Load(context, id, bitmapState, aspectRatioState).load()
}
