/*
 * Wraps one byte array and decodes all of it with BitmapFactory at its native size, with no
 * sampling or options.
 */
package cn.veldera.ctrl.ui.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes the whole array; returns null when the bytes are not a decodable image.
 */
internal class ThumbnailDecoder(private val byteArray: ByteArray) {
    fun decode(): Bitmap? {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }
}
