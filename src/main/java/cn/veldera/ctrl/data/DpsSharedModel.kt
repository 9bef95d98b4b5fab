/*
 * Holds the device lists, selections, search history and grid setting that Compose screens
 * observe, as mutable state inside one ViewModel. Each refresh method can clear its list, waits,
 * and then, on the main dispatcher and only if the controller's IsStartUp() is true, replaces the
 * list with the controller's online devices. It then looks up the previous selection by udnString
 * in the new list, so a device that has gone leaves the selection null. The setters search only
 * the current list, so they find nothing until a refresh has filled it. getMediaContent must be
 * called from a coroutine and does its lookup on the IO dispatcher.
 */
package cn.veldera.ctrl.data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.veldera.lib.IDps.IDpsController
import cn.veldera.lib.POCO.PushContentModel
import cn.veldera.lib.POCO.StartUpCfg

import com.garnelor.dlna.core.ContentDevice
import com.garnelor.dlna.core.ContentInfoEx
import com.garnelor.dlna.core.RenderDevice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DpsSharedModel : ViewModel() {
    // 渲染设备相关
    val renderDevice = mutableStateOf<List<RenderDevice>>(emptyList())
    var currentRender = mutableStateOf<RenderDevice?>(null)
    
    // 内容设备相关
    var contentDevice = mutableStateOf<List<ContentDevice>>(emptyList())
    var currentContent = mutableStateOf<ContentDevice?>(null)
    
    // UI状态
    var gridColumns = mutableStateOf(3)  // 默认3列
    
    // 待处理的推送内容
    var pendingPushContent = mutableStateOf<PushContentModel?>(null)

    fun refreshContentDevice(
        controller: IDpsController,
        timeMillis: Long = 100,
        clearFirst: Boolean = true,
        onFinish: () -> Unit = {}
    ) {
        // Clearing first makes the UI show an empty list while the delayed lookup runs; with
        // clearFirst false the old list stays visible until replaced.
        if (clearFirst) this.contentDevice.value = emptyList()
        // If IsStartUp() is false, nothing is assigned and onFinish is not called, so a list
        // cleared above stays empty.
        viewModelScope.launch {
            delay(timeMillis)
            withContext(Dispatchers.Main) {
                if (controller.IsStartUp()){
                    val devices = controller.getContentDevice().GetAllOnlineDevices()
                    contentDevice.value = devices.toList()
                    // Re-bind currentContent
                    currentContent.value =
                        currentContent.value?.let { old ->
                            contentDevice.value.firstOrNull{ it.udnString == old.udnString }
                        }
                    // onFinish runs after both the list and the re-found selection are set, still
                    // on the main dispatcher.
                    onFinish()
                }
            }
        }
    }

    /**
     * Follows the same steps as refreshContentDevice, applied to renderDevice and currentRender.
     */
    fun refreshRenderDevice(
        controller: IDpsController,
        timeMillis: Long = 100,
        clearFirst: Boolean = true,
        onFinish: () -> Unit = {}
    ) {
        if (clearFirst) renderDevice.value = emptyList()
        viewModelScope.launch {
            delay(timeMillis)
            withContext(Dispatchers.Main) {
                if (controller.IsStartUp()) {
                    val devices = controller.getRenderDevice().GetAllOnlineDevices()
                    renderDevice.value = devices.toList()
                    // Re-bind currentRender
                    currentRender.value =
                        currentRender.value?.let { old ->
                            renderDevice.value.firstOrNull { it.udnString == old.udnString }
                        }
                    onFinish()
                }
            }
        }
    }

    fun setCurrentRenderByUdn(udnString: String) {
        // Sets the selection to null when no device in the current list has that udnString, for
        // example before any refresh has run.
        currentRender.value = renderDevice.value.firstOrNull { it.udnString == udnString }
    }

    fun setCurrentContentByUdn(udnString: String) {
        currentContent.value = contentDevice.value.firstOrNull { it.udnString == udnString }
    }

    fun setCurrentContentByName(nameString: String) {
        // Matches by nameString, so when names are duplicated the first device in list order is
        // chosen.
        currentContent.value = contentDevice.value.firstOrNull { it.nameString == nameString }
    }


    
    // 最近搜索历史
    var recentSearches = mutableStateOf<List<String>>(emptyList())
    
    /**
     * Blank terms are ignored. For example, history [a, b, c] plus "b" becomes [b, a, c], while
     * [a, b, c] plus "d" becomes [d, a, b].
     */
    fun addRecentSearch(term: String) {
        if (term.isBlank()) return
        
        // 移除重复项并添加新项到列表开头
        val updatedList = recentSearches.value
            .filterNot { it == term }
            .toMutableList()
            .apply { add(0, term) }
            .take(3)  // 只保留最近的3条
        
        recentSearches.value = updatedList
    }
    
    fun removeRecentSearch(term: String) {
        val updatedList = recentSearches.value.filterNot { it == term }
        recentSearches.value = updatedList
    }
    
    fun clearRecentSearches() {
        recentSearches.value = emptyList()
    }

    /**
     * Returns an empty list when no content device is selected. It also returns an empty list when
     * the selection's nameString equals the configured MediaServerName while IsEnableLocaldms is
     * false.
     */
    suspend fun getMediaContent(contentType:Int, controller: IDpsController): List<ContentInfoEx> {
        return withContext(Dispatchers.IO) {
            if (currentContent.value != null) {
                val startUpCfg: StartUpCfg = controller.GetStartUpCfg()
                val isLocalServerContent = currentContent.value!!.nameString == startUpCfg.MediaServerName
                if (isLocalServerContent && !startUpCfg.IsEnableLocaldms) {
                    emptyList()
                } else {
                    val info = controller.getContentDevice().GetMediaContent(contentType)
                    // For the local server, asReversed gives a reversed view of the list, so the
                    // entries that were last come first.
                    if (isLocalServerContent) info.asReversed() else info  // 本地投屏的本地内容置于顶部
                }
            } else {
                emptyList<ContentInfoEx>()
            }
        }
    }
}
