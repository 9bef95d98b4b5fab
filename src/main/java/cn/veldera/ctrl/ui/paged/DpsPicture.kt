/*
 * Picture browser page: PictureViewModel holds the list, the loading flag and the saved scroll
 * position, and DpsPicture ties them to the screen. Each ON_RESUME calls load, every scroll change
 * is written back, and the grid state is rebuilt from the saved values when the page returns.
 * Portrait shows one grid with the header as its first row; landscape splits into a header pane
 * and the grid. The share action opens a sheet of media servers.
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import cn.veldera.ctrl.R
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.data.PictureViewModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.widget.ContentDeviceList
import cn.veldera.ctrl.ui.widget.DpsMediaTopBar
import cn.veldera.ctrl.ui.widget.GridColuNum
import cn.veldera.ctrl.ui.widget.SkillHead
import com.garnelor.dlna.core.ContentInfoEx

/**
 * Landscape left pane: the picture SkillHead with GridColuNum inside, given the shared model and
 * maxColumns; DpsPicture passes 5.
 */
@Composable
fun PictureLeftAndTopContent(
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
        SkillHead(myColor, R.drawable.picture, modifier = Modifier.padding(24.dp)) {
            GridColuNum(dpsSharedModel, maxColumns)
        }
    }
}

/**
 * Rows run: header in portrait only, then a loading row, or an empty row when loading has finished
 * with no pictures, then one cell per picture. While loading, held pictures still show under the
 * spinner: 12 held pictures give the spinner row plus 12 cells.
 */
@Composable
fun PictureRightAndBottomContent(
    isLandscape: Boolean,
    medias: List<ContentInfoEx>,
    isLoading: Boolean,
    dpsSharedModel: DpsSharedModel,
    navController: NavController,
    gridState: LazyGridState,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Reading gridColumns.value here recomposes the grid when the count changes; GridCells.Fixed
    // needs it above zero.
    LazyVerticalGrid(
        columns = GridCells.Fixed(dpsSharedModel.gridColumns.value),
        modifier = modifier.fillMaxSize(),
        state = gridState
    ) {
        // In landscape the header sits in the left pane instead.
        if (!isLandscape) item(span = FullLineSpan) { PictureSkillHeadItem(dpsSharedModel) }
        if (isLoading) item(span = FullLineSpan) { LoadingItem() }
        else if (medias.isEmpty()) item(span = FullLineSpan) { EmptyItem() }
        // One cell per picture; keys are "id_index", so a repeated id still gives distinct keys.
        items(
            medias.size,
            key = PictureKeyAt(PictureKey, medias),
            span = PictureSpanAt({ _, _, _ -> GridItemSpan(1) }, medias),
            contentType = PictureContentTypeAt(medias)
        ) { index ->
            PictureGridItem(index, medias, dpsSharedModel, context, navController)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DpsPicture(navController: NavController, dpsSharedModel: DpsSharedModel) {
    val myColor: Color = dpsPurple
    val context = LocalContext.current
    // viewModel() keys on the current ViewModelStoreOwner, so the list and scroll position outlive
    // recomposition and rotation of this page.
    val viewModel: PictureViewModel = viewModel<PictureViewModel>()
    val medias by viewModel.medias
    val isLoading by viewModel.isLoading
    val scope = rememberCoroutineScope()
    var isSheetOpen by remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current

    // Created once from the position saved in the view model, so coming back restores it.
    val gridState = remember {
        LazyGridState(
            firstVisibleItemIndex = viewModel.firstVisibleIndex.value,
            firstVisibleItemScrollOffset = viewModel.firstVisibleScrollOffset.value
        )
    }

    // Loads on every resume; load keeps a list it already holds.
    DisposableEffect(owner) {
        // An observer added to an owner that is already resumed is replayed ON_RESUME, so the
        // first load runs as soon as the page appears.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.load(dpsSharedModel, context)
        }
        owner.lifecycle.addObserver(observer)
        // The effect block must end in a DisposableEffectResult, which OnDisposeEffect builds from
        // owner and observer.
        OnDisposeEffect(owner, observer)
    }

    // 保存滚动位置
    LaunchedEffect(gridState, viewModel) {
        // snapshotFlow emits only when the pair differs from the last one, so each save is a real
        // scroll change; collection ends when the page leaves composition.
        snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
            .collect { (firstVisibleIndex, scrollOffset) ->
                viewModel.saveScrollState(firstVisibleIndex, scrollOffset)
            }
    }

    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsMediaTopBar(navController, {
                TopBarActions(scope, dpsSharedModel, isSheetOpen) { isSheetOpen = it }
            }, myColor, { navController.navigate("mediaSearch/2") })
        }
    ) { innerPadding ->
        if (isLandscape) {
            Row(Modifier.fillMaxSize().padding(innerPadding)) {
                // Weights 2 and 8 give the header pane 20% of the width and the grid 80%.
                PictureLeftAndTopContent(myColor, 5, dpsSharedModel, Modifier.weight(2f))
                // Passing true drops the header row from the grid, since the left pane already
                // shows it.
                PictureRightAndBottomContent(true, medias, isLoading, dpsSharedModel, navController, gridState, Modifier.weight(8f))
            }
        } else {
            PictureRightAndBottomContent(false, medias, isLoading, dpsSharedModel, navController, gridState, Modifier.padding(innerPadding))
        }
    }

    if (isSheetOpen) {
        ModalBottomSheet(onDismissRequest = { isSheetOpen = false }) {
            // Switching to another media server fetches its pictures again.
            ContentDeviceList(dpsSharedModel, { _, switched ->
                isSheetOpen = false
                // forceLoad is used because load keeps a list it already holds; a false switched
                // only closes the sheet.
                if (switched) viewModel.forceLoad(dpsSharedModel, context)
            }, myColor)
            Spacer(Modifier.padding(32.dp))
        }
    }
}
