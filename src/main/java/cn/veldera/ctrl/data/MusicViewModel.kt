/*
 * Holds the audio list and a loading flag as Compose State for a screen to observe. Each load call
 * starts a coroutine on the main dispatcher that fetches audio content through DpsSharedModel,
 * using a controller built from the given context, and then publishes the result.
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
 * Compose 界面下的音乐页状态
 * 在 ViewModel 里保存音乐列表与加载状态，供界面通过 State 观察
 */
class MusicViewModel : ViewModel() {

    // 音乐列表
    private val _medias = mutableStateOf<List<ContentInfoEx>>(emptyList())
    val medias: State<List<ContentInfoEx>> = _medias

    // 加载中标记，UI层用它显示“加载中”等提示
    private val _isLoading = mutableStateOf(true)
    val isLoading: State<Boolean> = _isLoading

    // 加载音乐列表
    fun load(dpsSharedModel: DpsSharedModel, context: Context) {
        // 在主线程协程中加载
        viewModelScope.launch(Dispatchers.Main) {
            // The flag also starts as true, so the UI shows loading before the first call. Setting
            // it again here matters because load has no guard and can run more than once.
            _isLoading.value = true
            
            // 获取 MYOUController 实例
            val controller = MYOUController.of(context)
            
            // 拉取音乐内容
            val content = dpsSharedModel.getMediaContent(ContentInfoEx.MEDIA_TYPE_AUDIO, controller)
            _medias.value = content
            
            _isLoading.value = false
        }
    }

}
