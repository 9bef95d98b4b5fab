/*
 * Runs a preload on each resume while the shared model has no current content. It refreshes the
 * content device list and passes a callback that selects the configured media server by name. If
 * connecting to that server succeeds, the callback fetches image and video content on an IO
 * coroutine. It then loads thumbnails for at most 60 of each type. The steps are nested, so the
 * name is set and the connection checked before any media is queried.
 */
package cn.veldera.ctrl.ui.paged

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.utils.loadThumbnailsConcurrently
import cn.veldera.lib.ctrlCore.MYOUController
import cn.veldera.lib.wozkit.WozLogger

import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_IMAGE
import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_VIDEO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DpsSkillObserver(
    private val navController: NavController,
    private val dpsSharedModel: DpsSharedModel
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_RESUME does any work; every other lifecycle event is ignored.
        if (event == Lifecycle.Event.ON_RESUME) {
            val context = navController.context
            val controller = MYOUController.of(context.applicationContext)

            // --- Pre-loading Logic ---
            if (dpsSharedModel.currentContent.value == null) {
                WozLogger.e("DpsSkill 执行预加载缩略图2")
                dpsSharedModel.refreshContentDevice(controller) {
                    val deviceName = controller.GetStartUpCfg().MediaServerName
                    dpsSharedModel.setCurrentContentByName(deviceName)
                    // Media is fetched only when connecting by name reports ok; on failure nothing
                    // is preloaded.
                    if (controller.contentDevice.ConnectByNamString(deviceName).isOk) {
                        // The fetch and thumbnail loading run on Dispatchers.IO, off the main
                        // thread.
                        CoroutineScope(Dispatchers.IO).launch {
                            val imageContent = dpsSharedModel.getMediaContent(MEDIA_TYPE_IMAGE, controller)
                            val videoContent = dpsSharedModel.getMediaContent(MEDIA_TYPE_VIDEO, controller)
                            // The cap applies per media type. For example, 150 images yields only
                            // the first 60, and 20 videos are all kept.
                            val maxPreloadCount = 60

                            // Errors from id mapping or thumbnail loading are logged, not
                            // rethrown. A failure in the image batch also skips the video batch.
                            try {
                                val imageIdsToProcess = if (imageContent.size > maxPreloadCount) imageContent.take(maxPreloadCount) else imageContent
                                // The id is the part after the first "-" parsed as Long. For
                                // example, "x-123" gives 123, and items that do not parse are
                                // dropped.
                                val imageIds = imageIdsToProcess.mapNotNull { item -> item.id.substringAfter("-").toLongOrNull() }
                                loadThumbnailsConcurrently(context.contentResolver, imageIds, MEDIA_TYPE_IMAGE)

                                val videoIdsToProcess = if (videoContent.size > maxPreloadCount) videoContent.take(maxPreloadCount) else videoContent
                                val videoIds = videoIdsToProcess.mapNotNull { item -> item.id.substringAfter("-").toLongOrNull() }
                                loadThumbnailsConcurrently(context.contentResolver, videoIds, MEDIA_TYPE_VIDEO)
                            } catch (e: Exception) { WozLogger.e("Error processing picture IDs: ${e.message}") }
                        }
                    }
                }
            }
        }
    }
}
