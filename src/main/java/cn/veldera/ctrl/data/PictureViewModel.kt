/*
 * Keeps the image list, a loading flag and the list's scroll position as Compose State so they
 * outlive the screen's composition. load fetches images only while the list is empty, while
 * forceLoad always fetches again. Both run on the main dispatcher and fill the list through
 * DpsSharedModel. saveScrollState stores the first visible item and its offset so the screen can
 * restore them.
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

/**
 * Compose 界面下的图片页状态
 * 在 ViewModel 里保存图片列表、加载状态与滚动位置，供界面通过 State 观察
 */
class PictureViewModel : ViewModel() {

    // 图片列表
    private val _medias = mutableStateOf<List<ContentInfoEx>>(emptyList())
    val medias: State<List<ContentInfoEx>> = _medias

    // 加载中标记，UI层用它显示"加载中"等提示
    private val _isLoading = mutableStateOf(true)
    val isLoading: State<Boolean> = _isLoading

    // 滚动位置状态保持
    private val _firstVisibleIndex = mutableStateOf(0)
    val firstVisibleIndex: State<Int> = _firstVisibleIndex

    private val _firstVisibleScrollOffset = mutableStateOf(0)
    val firstVisibleScrollOffset: State<Int> = _firstVisibleScrollOffset

    // 加载图片列表
    fun load(dpsSharedModel: DpsSharedModel, context: Context) {
        // 如果已经有数据，不重复加载
        if (_medias.value.isNotEmpty()) {
            return
        }

        // 在主线程协程中加载
        viewModelScope.launch(Dispatchers.Main) {
            _isLoading.value = true
            
            // 获取 MYOUController 实例
            val controller = MYOUController.of(context)
            
            // 拉取图片内容
            val content = dpsSharedModel.getMediaContent(ContentInfoEx.MEDIA_TYPE_IMAGE, controller)
            _medias.value = content
            
            _isLoading.value = false
        }
    }

    // 强制重新加载，不检查已有数据
    fun forceLoad(dpsSharedModel: DpsSharedModel, context: Context) {
        // 在主线程协程中加载
        viewModelScope.launch(Dispatchers.Main) {
            _isLoading.value = true
            
            // 获取 MYOUController 实例
            val controller = MYOUController.of(context)
            
            // 拉取图片内容
            val content = dpsSharedModel.getMediaContent(ContentInfoEx.MEDIA_TYPE_IMAGE, controller)
            // This replaces the previous list as a whole, and the old items stay visible until
            // this assignment runs.
            _medias.value = content
            
            _isLoading.value = false
        }
    }

    // 保存滚动位置
    fun saveScrollState(index: Int, offset: Int) {
        // Callers pass the first visible item's index together with its scroll offset, and both
        // are stored so a restore reads a matching pair.
        _firstVisibleIndex.value = index
        _firstVisibleScrollOffset.value = offset
    }
}
