/*
 * Renders a media search screen that lists matching items from the content device, split into
 * music, picture and video tabs. MediaSearch owns the query, loading flag, result map and selected
 * tab, and lays out two stateless pieces side by side in landscape or stacked in portrait. A
 * search saves the keyword, hides the keyboard, raises the loading flag and launches performSearch
 * in a coroutine. performSearch fetches and filters all three media types at once and hands back
 * one map keyed by media type. Switching tabs afterwards only picks another list from that map and
 * never searches again.
 */
package cn.veldera.ctrl.ui.paged

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.GDTBannerAd
import cn.veldera.lib.ctrlCore.MYOUController
import cn.veldera.lib.wozkit.WozLogger
import com.garnelor.dlna.core.ContentInfoEx
import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_AUDIO
import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_IMAGE
import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_VIDEO
import kotlinx.coroutines.launch

/**
 * Each media type is fetched with its own GetMediaContent call and filtered the same way, so one
 * search covers all three tabs. A blank query only logs an error and never invokes
 * onSearchComplete, so the caller hears nothing back.
 */
private suspend fun performSearch(
    searchQuery: String,
    context: Context,
    onSearchComplete: (Map<Int, List<ContentInfoEx>>) -> Unit
) {
    if (searchQuery.isNotBlank()) {
        val myController = MYOUController.of(context)

        // 分别获取音乐、图片和视频内容
        val musicContent = myController.getContentDevice().GetMediaContent(MEDIA_TYPE_AUDIO)
        // The match is a case-insensitive substring test, so the query "LOVE" keeps "Lovely Day".
        // The sort compares lowercased titles, so "Alpha" comes before "beta" even though
        // uppercase letters sort first in raw order.
        val filteredMusic = musicContent.filter { it.title.contains(searchQuery, ignoreCase = true) }
            .sortedWith { o1, o2 ->
                o1.title.lowercase().compareTo(o2.title.lowercase())
            }

        val photoContent = myController.getContentDevice().GetMediaContent(MEDIA_TYPE_IMAGE)
        val filteredPhotos = photoContent.filter { it.title.contains(searchQuery, ignoreCase = true) }
            .sortedWith { o1, o2 ->
                o1.title.lowercase().compareTo(o2.title.lowercase())
            }

        val videoContent = myController.getContentDevice().GetMediaContent(MEDIA_TYPE_VIDEO)
        val filteredVideos = videoContent.filter { it.title.contains(searchQuery, ignoreCase = true) }
            .sortedWith { o1, o2 ->
                o1.title.lowercase().compareTo(o2.title.lowercase())
            }

        // 将过滤后的结果传递给回调函数
        onSearchComplete(mapOf(MEDIA_TYPE_AUDIO to filteredMusic, MEDIA_TYPE_IMAGE to filteredPhotos, MEDIA_TYPE_VIDEO to filteredVideos))
    } else {
        WozLogger.e("搜索关键字不能为空")
    }
}

/**
 * Stateless search header: the query, tab index and recent keywords come in as parameters, and
 * every change is reported back through callbacks. The screen can therefore place the same header
 * on the left in landscape or on top in portrait.
 */
@Composable
fun MediaLeftAndTopContent(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onSearchWithQuery: (String) -> Unit,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    tabs: List<String>,
    recentSearches: List<String>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 搜索框
        TextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("搜索") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    onSearch()
                }
            )
        )
        
        // 最近搜索关键字显示
        Spacer(modifier = Modifier.height(8.dp))
        // Tapping a recent keyword first writes it into the field and then searches with it
        // directly, so the search doesn't depend on the field's state having updated yet.
        if (recentSearches.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                recentSearches.forEach { keyword ->
                    Button(
                        onClick = {
                            onSearchQueryChange(keyword)
                            onSearchWithQuery(keyword)
                        },
                        modifier = Modifier
                            .defaultMinSize(minWidth = 0.dp)
                            .height(32.dp),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = androidx.compose.ui.graphics.Color(0xFFE0E0E0),
                            contentColor = androidx.compose.ui.graphics.Color.Black
                        )
                    ) {
                        Text(
                            text = keyword,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        } else {
            // With no recent keywords, this spacer stands in for the row's vertical padding, so
            // the gap above the search button stays roughly the same.
            Spacer(modifier = Modifier.height(8.dp))
        }

        // 搜索按钮
        Button(
            onClick = onSearch,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = dpsPurple,
                contentColor = Color.White
            ),
        ) {
            Text("搜索")
        }

        // 分类 Tab
        Spacer(modifier = Modifier.height(16.dp))
        // The indicator indexes tabPositions with selectedTabIndex, so the index must stay within
        // tabs. MediaSearch keeps it in range because it only sets the index from a tab's own
        // position.
        TabRow(
            selectedTabIndex = selectedTabIndex,
            indicator = { tabPositions ->
                TabRowDefaults.SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]),
                    color = dpsPurple // 自定义颜色
                )
            }
        ) {
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTabIndex == index,
                    onClick = { onTabSelected(index) },
                    text = { Text(title) }
                )
            }
        }
    }
}

@SuppressLint("RestrictedApi")
@Composable
fun MediaRightAndBottomContent(
    currentResults: List<ContentInfoEx>,
    currentMediaType: Int,
    isLoading: Boolean,
    dpsSharedModel: DpsSharedModel,
    navController: NavController,
    context: Context,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (currentResults.isNotEmpty()) {
            // Audio results show one item per row and pictures or videos show three. The grid
            // takes the remaining height through weight(1f), which leaves room for the banner
            // below it.
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (currentMediaType == MEDIA_TYPE_AUDIO) 1 else 3),
                modifier = Modifier.weight(1f)
            ) {
                items(currentResults) { item ->
                    MediaSearchItem(
                        item = item,
                        currentMediaType = currentMediaType,
                        dpsSharedModel = dpsSharedModel,
                        context = context,
                        navController = navController
                    )
                }
            }
        } else if (!isLoading) {
            // The empty message is hidden while loading. Before the first search, the result map
            // has no entry for the tab, so this message shows as soon as the screen opens.
            Text(
                text = "未找到相关内容。",
                modifier = Modifier.fillMaxWidth(),
                color = Color.Gray,
                fontSize = 24.sp,
                textAlign = TextAlign.Center
            )
        }
        // The banner sits after the results in both branches, so it shows whether or not anything
        // was found.
        GDTBannerAd("YOUR_GDT_BANNER_POS_ID")
    }

}

@SuppressLint("RestrictedApi")
@Composable
fun MediaSearch(navController: NavController, mediaType: Int, dpsSharedModel: DpsSharedModel) {
    // The loading, results and tab states are each held both as a State object and as a delegated
    // var. The State objects go to MediaSearchResultHandler so the search callback can write them,
    // and the composable reads and writes them through the delegates.
    var searchQuery by remember { mutableStateOf("") }
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    val searchResultsState = remember { mutableStateOf<Map<Int, List<ContentInfoEx>>>(emptyMap()) }
    var searchResults by searchResultsState
    val selectedTabIndexState = remember { mutableStateOf(0) }
    var selectedTabIndex by selectedTabIndexState

    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // tabs and tabMediaTypes line up by position, with index 0 for audio, 1 for image and 2 for
    // video. selectedTabIndex therefore picks both the tab label and the key used to look up
    // results.
    val tabs = listOf("音乐", "图片", "视频")
    val tabMediaTypes = listOf(MEDIA_TYPE_AUDIO, MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO)

    // A local helper shared by the search button, the keyboard search action and the
    // recent-keyword buttons, so each one runs the same steps in the same order.
    fun searchRun(query: String) {
        if (query.isNotBlank()) {
            // 保存最近搜索关键字
            dpsSharedModel.addRecentSearch(query)
            
            // 收起键盘
            keyboardController?.hide()

            // The flag is set before the coroutine starts, so the overlay appears on the next
            // recomposition, even while the content device is still being queried.
            isLoading = true
            coroutineScope.launch {
                // 搜索完成后，自动跳转到之前选中的mediaType的Tab. The loading flag is cleared only
                // inside this callback, which performSearch reaches only for a non-blank query.
                performSearch(query, context, MediaSearchResultHandler(tabMediaTypes, searchResultsState, isLoadingState, mediaType, selectedTabIndexState))
            }
        } else {
            WozLogger.e("搜索关键字不能为空")
        }
    }

    // Reads searchQuery at click time, so the button and the keyboard action search whatever the
    // field currently holds.
    val onSearch = { searchRun(searchQuery) }
    // Updates the field and searches with the passed keyword itself rather than re-reading
    // searchQuery.
    val onSearchWithQuery = { q: String ->
        searchQuery = q
        searchRun(q)
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsTopBar(
                navController = navController,
                title = dpsSharedModel.currentContent.value?.nameString ?: "未连接上媒体服务",
                containerColor = dpsPurple
            )
        },
    ) { innerPadding ->
        val configuration = LocalConfiguration.current
        // This is null until a search has stored a map, so both layouts below pass an empty list
        // in its place.
        val currentResults = searchResults[tabMediaTypes[selectedTabIndex]]
        
        // 根据屏幕方向决定布局
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏布局：左侧为搜索框和Tab，右侧为搜索结果，右下方为广告
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalAlignment = Alignment.Top
            ) {
                // In landscape the header and results share the row width 4 to 6. Both get 16dp
                // padding inside the scaffold's inner padding.
                MediaLeftAndTopContent(
                    searchQuery = searchQuery,
                    onSearchQueryChange = {searchQuery = it},
                    onSearch = onSearch,
                    onSearchWithQuery = onSearchWithQuery,
                    selectedTabIndex = selectedTabIndex,
                    onTabSelected = { selectedTabIndex = it },
                    tabs = tabs,
                    recentSearches = dpsSharedModel.recentSearches.value,
                    modifier = Modifier
                        .weight(4f)
                        .padding(16.dp)
                )
                MediaRightAndBottomContent(
                    currentResults = currentResults ?: emptyList(),
                    currentMediaType = tabMediaTypes[selectedTabIndex],
                    isLoading = isLoading,
                    dpsSharedModel = dpsSharedModel,
                    navController = navController,
                    context = context,
                    modifier = Modifier
                        .weight(6f)
                        .padding(16.dp)
                )
            }
        } else {
            // 竖屏布局：上方为搜索框和Tab，下方为搜索结果和广告
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // In portrait the header takes its natural height, and the results column below it
                // gets the rest of the space.
                MediaLeftAndTopContent(
                    searchQuery = searchQuery,
                    onSearchQueryChange = {searchQuery = it},
                    onSearch = onSearch,
                    onSearchWithQuery = onSearchWithQuery,
                    selectedTabIndex = selectedTabIndex,
                    onTabSelected = { selectedTabIndex = it },
                    tabs = tabs,
                    recentSearches = dpsSharedModel.recentSearches.value,
                    modifier = Modifier.padding(16.dp)
                )
                MediaRightAndBottomContent(
                    currentResults = currentResults ?: emptyList(),
                    currentMediaType = tabMediaTypes[selectedTabIndex],
                    isLoading = isLoading,
                    dpsSharedModel = dpsSharedModel,
                    navController = navController,
                    context = context,
                    modifier = Modifier.padding(16.dp)
                )
            }
        }

        // Loading 指示器
        if (isLoading) {
            // This box is placed after the layouts and fills the whole size, so it covers them
            // with 50% black and a centred spinner until the handler clears isLoading.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = dpsPurple)
            }
        }
    }
}
