/*
 * Keeps the video list for a Compose screen as observable state, fetched through DpsSharedModel
 * with a controller built from the context, plus the list's scroll position so the screen can
 * restore it. load fetches only while no videos are held, while forceLoad always fetches again.
 */
package cn.veldera.ctrl.data

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldera.lib.ctrlCore.MYOUController
import com.garnelor.dlna.core.ContentInfoEx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VedioViewModel : ViewModel() {
    private val _medias = mutableStateOf<List<ContentInfoEx>>(emptyList())
    val medias: State<List<ContentInfoEx>> = _medias

    /**
     * Starts true, so the screen reports loading until the first fetch finishes.
     */
    private val _isLoading = mutableStateOf(true)
    val isLoading: State<Boolean> = _isLoading

    private val _firstVisibleIndex = mutableStateOf(0)
    val firstVisibleIndex: State<Int> = _firstVisibleIndex

    private val _firstVisibleScrollOffset = mutableStateOf(0)
    val firstVisibleScrollOffset: State<Int> = _firstVisibleScrollOffset

    fun load(dpsSharedModel: DpsSharedModel, context: Context) {
        // Only a non-empty list skips the fetch, so an empty result lets the next load call fetch
        // again.
        if (_medias.value.isNotEmpty()) return
        
        viewModelScope.launch(Dispatchers.Main) {
            _isLoading.value = true
            _medias.value = dpsSharedModel.getMediaContent(ContentInfoEx.MEDIA_TYPE_VIDEO, MYOUController.of(context))
            _isLoading.value = false
        }
    }

    fun forceLoad(dpsSharedModel: DpsSharedModel, context: Context) {
        viewModelScope.launch(Dispatchers.Main) {
            _isLoading.value = true
            _medias.value = dpsSharedModel.getMediaContent(ContentInfoEx.MEDIA_TYPE_VIDEO, MYOUController.of(context))
            _isLoading.value = false
        }
    }

    /**
     * Readers restore the position through firstVisibleIndex and firstVisibleScrollOffset.
     */
    fun saveScrollState(index: Int, offset: Int) {
        _firstVisibleIndex.value = index
        _firstVisibleScrollOffset.value = offset
    }
}
