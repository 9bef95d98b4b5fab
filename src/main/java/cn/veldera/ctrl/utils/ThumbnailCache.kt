/*
 * Serves MediaStore thumbnails as JPEG bytes through two memory caches keyed by id, one for images
 * and one for videos. Both lookup functions check their cache first, fall back to
 * loadMediaStoreThumbnail, and store any non-null result. loadThumbnailsConcurrently only runs
 * those lookups in parallel to warm the caches. Failures are never cached, so a missing item is
 * asked of MediaStore again on every lookup.
 */
package cn.veldera.ctrl.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.LruCache
import android.util.Size
import cn.veldera.lib.wozkit.WozLogger
import com.garnelor.dlna.core.ContentInfoEx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.io.ByteArrayOutputStream

// Thumbnails of the phone's own media, kept as JPEG bytes by MediaStore id. Each cache holds up to
// 8 MB; the least recently used entries leave first.
private const val THUMBNAIL_CACHE_BYTES = 8 * 1024 * 1024
/**
 * The requested edge in pixels on Android Q and later; the older MINI_KIND path does not use it.
 */
private const val THUMBNAIL_SIZE = 320

/**
 * sizeOf counts bytes, so the limit bounds the total JPEG size rather than the number of entries.
 */
private val imageThumbnails = object : LruCache<Long, ByteArray>(THUMBNAIL_CACHE_BYTES) {
    override fun sizeOf(key: Long, value: ByteArray) = value.size
}
private val videoThumbnails = object : LruCache<Long, ByteArray>(THUMBNAIL_CACHE_BYTES) {
    override fun sizeOf(key: Long, value: ByteArray) = value.size
}

/**
 * Thumbnail bytes of the image with this MediaStore id: from the cache, else from MediaStore (then
 * cached). Null for a null id or when MediaStore has none. Blocking; call off the main thread.
 */
fun ContentResolver.loadImageThumbnailFromCacheOrMediaStore(id: Long?): ByteArray? {
    if (id == null) return null
    // A null result is not put, because LruCache rejects null values; a later call can try again.
    return imageThumbnails.get(id) ?: loadMediaStoreThumbnail(this, id, false)?.also { imageThumbnails.put(id, it) }
}

/**
 * Same as loadImageThumbnailFromCacheOrMediaStore, for the video with this MediaStore id.
 */
fun ContentResolver.loadVideoThumbnailFromCacheOrMediaStore(id: Long?): ByteArray? {
    if (id == null) return null
    return videoThumbnails.get(id) ?: loadMediaStoreThumbnail(this, id, true)?.also { videoThumbnails.put(id, it) }
}

/**
 * Fills the thumbnail cache for these ids at once, one IO task per id. mediaType 2 is images and 0
 * is videos (the ContentInfoEx media types); other types load nothing.
 */
suspend fun loadThumbnailsConcurrently(contentResolver: ContentResolver, ids: List<Long>, mediaType: Int) {
    coroutineScope {
        // Every id starts at once on the IO dispatcher, whose thread limit caps how many really
        // run together. The returned bytes are discarded, since the only effect wanted is the
        // filled cache.
        ids.map { id ->
            async(Dispatchers.IO) {
                // The type is checked inside each task, so an unknown mediaType still starts one
                // task per id; each of those tasks yields null.
                when (mediaType) {
                    ContentInfoEx.MEDIA_TYPE_IMAGE -> contentResolver.loadImageThumbnailFromCacheOrMediaStore(id)
                    ContentInfoEx.MEDIA_TYPE_VIDEO -> contentResolver.loadVideoThumbnailFromCacheOrMediaStore(id)
                    else -> null
                }
            }
        }.awaitAll()
    }
}

private fun loadMediaStoreThumbnail(resolver: ContentResolver, id: Long, isVideo: Boolean): ByteArray? {
    return try {
        // Android Q and later ask the ContentResolver for a thumbnail of the content URI; older
        // releases use the deprecated per-kind thumbnail calls with the bare id.
        val bitmap: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val base: Uri = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            resolver.loadThumbnail(ContentUris.withAppendedId(base, id), Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), null)
        } else if (isVideo) {
            @Suppress("DEPRECATION")
            MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null)
        } else {
            @Suppress("DEPRECATION")
            MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null)
        }
        // The bitmap is re-encoded as JPEG at quality 85, so every cached entry is a byte array
        // whose length the LRU can measure, whatever the source format was.
        bitmap?.let {
            val out = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 85, out)
            out.toByteArray()
        }
    } catch (e: Exception) {
        // A missing or unreadable item has no thumbnail.
        WozLogger.e("缩略图读取失败 $id: ${e.message}")
        null
    }
}
