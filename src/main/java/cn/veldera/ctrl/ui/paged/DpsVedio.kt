/*
 * Shows a paged grid of video items from VedioViewModel. The layout changes with screen
 * orientation, and a share button opens a bottom sheet. DpsVedio owns the state: it reveals the
 * loaded medias list 30 at a time as the grid scrolls, and it saves the scroll position back to
 * the view model. It also registers a lifecycle observer and picks the layout. The two content
 * composables only render what they are given, and both read column settings from DpsSharedModel.
 */
package cn.veldera.ctrl.ui.paged

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import cn.veldera.ctrl.R
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.data.VedioViewModel
import cn.veldera.ctrl.ui.widget.ContentDeviceList
import cn.veldera.ctrl.ui.widget.DpsMediaTopBar
import cn.veldera.ctrl.ui.widget.GridColuNum
import cn.veldera.ctrl.ui.widget.SkillHead
import com.garnelor.dlna.core.ContentInfoEx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import androidx.compose.runtime.snapshotFlow

/**
 * Builds a centred column that puts GridColuNum, given dpsSharedModel and maxColumns, in
 * SkillHead's content slot with 24dp of padding.
 */
@Composable
fun VedioLeftAndTopContent(
    myColor: Color,
    maxColumns: Int,
    dpsSharedModel: DpsSharedModel,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        SkillHead(myColor,
            R.drawable.vedio,
            modifier = Modifier.padding(24.dp)
        ) {
            GridColuNum(dpsSharedModel, maxColumns)
        }
    }
}

/**
 * The column count comes from dpsSharedModel.gridColumns, so every row holds that many media
 * cells. The header, loading, empty and spacer items all use maxLineSpan, so each fills a whole
 * row whatever the count is.
 */
@Composable
fun VedioRightAndBottomContent(isLandscape:Boolean,myColor: Color,medias:List<ContentInfoEx>,isLoading:Boolean,dpsSharedModel: DpsSharedModel,navController: NavController,scope : CoroutineScope? =null,gridState: LazyGridState,modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val gridColums = dpsSharedModel.gridColumns.value
    LazyVerticalGrid(
        columns = GridCells.Fixed(gridColums),
        modifier = modifier.fillMaxSize(),
        state = gridState
    ) {

        // In landscape the header sits in the left pane instead. In portrait it is grid item 0, so
        // grid indices run one ahead of media indices.
        if(!isLandscape) item(span = { GridItemSpan(maxLineSpan) }) { SkillHeadItem(myColor, dpsSharedModel)(this) }
        if(isLoading) item(span = { GridItemSpan(maxLineSpan) }) { LoadingItem() }
        else if (medias.isEmpty()){
            // The empty item is followed by three blank full-row items.
            item(span = { GridItemSpan(maxLineSpan) }) { EmptyItem() }
            item(span = { GridItemSpan(maxLineSpan) }) {   }
            item(span = { GridItemSpan(maxLineSpan) }) {   }
            item(span = { GridItemSpan(maxLineSpan) }) {   }
        }
        // The key adds the duration's hash to index times 31. For example, a duration hashing to
        // 100 at index 2 gives key 162.
        itemsIndexed(medias, key = { index, item -> (item.duration.hashCode() + index.hashCode() * 31 )}) { index, item ->
            VideoItemContent(medias,dpsSharedModel,context, navController)(this, index)
        }
    }
}



@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DpsVedio(navController: NavController, dpsSharedModel: DpsSharedModel) {
    // This accent colour is passed to the header, top bar, grid items and device list.
    val myColor: Color = Color(0xFF01B7E2)
    val context = LocalContext.current
    val viewModel: VedioViewModel = viewModel<VedioViewModel>()
    val medias by viewModel.medias
    val isLoading by viewModel.isLoading
    val scope = rememberCoroutineScope()

    //分页使用
    var pageIndex by remember { mutableStateOf(0) }
    // Each page reveals 30 more items from the already loaded medias list.
    val currentPageSize = 30
    var isSheetOpen by remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current
    // When pageIndex is 1, the first 60 items are shown. take returns the whole list if it is
    // shorter than that.
    val displayedMedias = remember(medias, pageIndex) { medias.take((pageIndex + 1) * currentPageSize) }

    // The grid state is created once, starting from the index and offset saved in the view model.
    // This lets the screen return to where it was left.
    val gridState = remember {
        LazyGridState(
            firstVisibleItemIndex = viewModel.firstVisibleIndex.value,
            firstVisibleItemScrollOffset = viewModel.firstVisibleScrollOffset.value
        )
    }


    // The observer is tied to the current owner and removed on dispose, so a new owner never has
    // an old observer still attached.
    DisposableEffect(owner) {
        val observer = DpsVedioObserver(viewModel,dpsSharedModel, context)
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }

    // A new medias list starts again from the first page.
    LaunchedEffect(medias) {
        pageIndex = 0  // 当媒体列表更新时重置页码
    }

    // The effect restarts when these keys change, so the collector never compares stale sizes. For
    // example, with 30 shown, 100 loaded and first visible index 20, 20+10 >= 30 moves to page 1
    // and 60 are shown. Scrolling back to index 0 drops back to 30.
    LaunchedEffect(gridState, medias, displayedMedias, isLoading) {
        snapshotFlow { gridState.firstVisibleItemIndex }
            .collect { firstVisibleIndex ->
                if (firstVisibleIndex == 0 && pageIndex != 0) {
                    pageIndex = 0
                } else if (firstVisibleIndex > 0) {
                    if ((firstVisibleIndex + 10) >= displayedMedias.size && displayedMedias.size < medias.size) {
                        pageIndex++
                    }
                }
            }
    }

    // 保存滚动位置
    LaunchedEffect(gridState, viewModel) {
        // snapshotFlow emits only when the pair changes, so every new index or offset is saved.
        snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
            .collect { (firstVisibleIndex, scrollOffset) ->
                viewModel.saveScrollState(firstVisibleIndex, scrollOffset)
            }
    }

    val configuration = LocalConfiguration.current
    // The orientation read here chooses between the two-pane and single-grid layouts below.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsMediaTopBar(navController, {
                // The click only opens the sheet by setting isSheetOpen.
                IconButton(onClick = {
                    scope.launch { isSheetOpen = true }
                }) {
                    Icon(Icons.Filled.Share, contentDescription = null)
                }
            }, myColor, {
                // The back action pops this screen off the navigation stack.
                navController.popBackStack()
            })
        },

        ) { innerPadding ->
        if (isLandscape) {
            Row(
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)) {
                // In landscape the width splits 2:8, and the left pane passes 5 as the column
                // limit.
                VedioLeftAndTopContent(myColor,5,dpsSharedModel,Modifier.weight(2f))
                VedioRightAndBottomContent(isLandscape,myColor,displayedMedias,isLoading,dpsSharedModel,navController,scope,gridState,Modifier
                    .weight(8f))
            }
        }else{
            // In portrait one grid fills the screen, with the header as its first item.
            VedioRightAndBottomContent(isLandscape,myColor,displayedMedias,isLoading,dpsSharedModel,navController,scope,gridState,Modifier.padding(innerPadding))
        }
    }

    if (isSheetOpen) {
        ModalBottomSheet(onDismissRequest = { isSheetOpen = false }) {
            // Any choice closes the sheet. Only when switched is true does forceLoad reload the
            // media.
            ContentDeviceList(dpsSharedModel,{ _, switched -> isSheetOpen = false; if (switched) viewModel.forceLoad(dpsSharedModel, context) },myColor)
            // Sheet content
            Spacer(Modifier.padding(32.dp))
        }
    }

}
