/*
 * Builds the music screen: DpsMusic reads the media list and loading flag from MusicViewModel and
 * ties an observer to the current lifecycle. It then lays out a header pane beside a media list in
 * landscape, or the list alone in portrait. MusicRightAndBottomContent turns loading, empty and
 * filled states into lazy list items. A bottom sheet, opened through the top bar actions, shows a
 * device list and closes itself through the callback handed to DeviceClick.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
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
import cn.veldera.ctrl.data.MusicViewModel
import cn.veldera.ctrl.ui.widget.ContentDeviceList
import cn.veldera.ctrl.ui.widget.DpsMediaTopBar
import cn.veldera.ctrl.ui.widget.GridColuNum
import cn.veldera.ctrl.ui.widget.SkillHead
import com.garnelor.dlna.core.ContentInfoEx

/**
 * Centered header block; maxColumns is passed unchanged to GridColuNum, and the landscape layout
 * calls this with 5.
 */
@Composable
fun MusicLeftAndTopContent(myColor: Color, dpsSharedModel: DpsSharedModel, maxColumns: Int, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SkillHead(myColor, R.drawable.music, modifier = Modifier.padding(24.dp)) {
            GridColuNum(dpsSharedModel, maxColumns)
        }
    }
}

/**
 * Scrollable list pane; in portrait it also carries the header as its first item, since no
 * separate header pane is shown then.
 */
@Composable
fun MusicRightAndBottomContent(
    myColor: Color,
    isLandscape: Boolean,
    navController: NavController,
    dpsSharedModel: DpsSharedModel,
    medias: List<ContentInfoEx>,
    isLoading: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Saving with LazyListState.Saver keeps the scroll position when the activity is recreated,
    // for example when rotating between the two layouts.
    val listState = rememberSaveable(saver = LazyListState.Saver) {
        LazyListState()
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState
    ) {
        // Only portrait gets this header item, because landscape omits it from the list.
        if (!isLandscape) {
            item {
                MusicRightAndBottomHeader(myColor)
            }
        }

        // Loading wins over content: while isLoading is true no media rows are emitted, even if
        // medias is not empty.
        if (isLoading) {
            item {
                LoadingItem()
            }
        } else {
            // Each row calls the value returned by MusicItemContent with the item scope and index,
            // so the whole list is passed in rather than one media.
            if (medias.isEmpty()) {
                item {
                    EmptyItem()
                }
            } else {
                // LazyColumn throws on duplicate keys, so every ItemKey must be unique within the
                // list.
                itemsIndexed(
                    medias,
                    key = { index, media ->
                        ItemKey(index, media)
                    }
                ) { index, _ ->
                    MusicItemContent(medias, dpsSharedModel, context, navController)(this, index)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DpsMusic(navController: NavController, dpsSharedModel: DpsSharedModel) {
    val myColor = Color(0xFF69CC00)
    var context = LocalContext.current
    val musicViewModel: MusicViewModel = viewModel()
    // Both are holders read through .value further down, so the layout always uses their current
    // contents.
    var medias = musicViewModel.medias
    var isLoading = musicViewModel.isLoading
    val coroutineScope = rememberCoroutineScope()
    // Plain remember rather than rememberSaveable, so the sheet is not restored as open after the
    // activity is recreated.
    var isSheetOpen by remember {
        mutableStateOf(false)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, the observer is registered once per owner and removed on dispose,
    // so a changed owner never keeps a stale observer attached.
    DisposableEffect(lifecycleOwner) {
        val observer = DpsMusicObserver(musicViewModel, dpsSharedModel, context, medias)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsMediaTopBar(navController, {
                // TopBarActions gets the current flag plus a setter, so the open state is owned
                // only by this composable.
                TopBarActions(coroutineScope, dpsSharedModel, isSheetOpen) { isSheetOpen = it }
            }, myColor, { DpsMusicBack(navController) })
        }
    ) { innerPadding ->
        var isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
        // In landscape the weights 2 and 8 give the header pane 20% and the list 80% of the width.
        if (isLandscape) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                MusicLeftAndTopContent(myColor, dpsSharedModel, 5, Modifier.weight(2f))
                MusicRightAndBottomContent(myColor, isLandscape, navController, dpsSharedModel, medias.value, isLoading.value, Modifier.weight(8f))
            }
        } else {
            MusicRightAndBottomContent(myColor, false, navController, dpsSharedModel, medias.value, isLoading.value, Modifier.padding(innerPadding))
        }
    }

    // The sheet exists only while isSheetOpen is true; dismissing it sets the flag back to false.
    if (isSheetOpen) {
        ModalBottomSheet(onDismissRequest = { isSheetOpen = false }) {
            ContentDeviceList(
                dpsSharedModel, { device, switched ->
                    DeviceClick(coroutineScope, musicViewModel, dpsSharedModel, context, device, switched) { isSheetOpen = false }
                }, myColor
            )
            // Adds empty space below the device list inside the sheet.
            Spacer(Modifier.padding(32.dp))
        }
    }
}
