/*
 * Compose building blocks for lists of DLNA renderers, controllers and media entries. Renderer
 * rows, controller rows and music entries all delegate to DpsListItem, a single-line clickable row
 * framed by two purple icons. Video and picture cards choose their image source on each
 * composition. When the shared model's current content server has the name set as MediaServerName
 * in MYOUController's startup config, the numeric part of the item id goes to a loader that fills
 * a remembered bitmap state. Otherwise the item's thumbnail URL is loaded through Coil, and with
 * neither a tinted default icon is drawn.
 */
package cn.veldera.ctrl.ui.widget

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicVideo
import androidx.compose.material.icons.filled.Phonelink
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple as DpsPurple
import cn.veldera.ctrl.ui.theme.dpsWhite as DpsWhite
import cn.veldera.lib.ctrlCore.MYOUController
import cn.veldera.lib.wozkit.WozLogger
import coil.compose.rememberAsyncImagePainter
import com.garnelor.dlna.core.ContentDevice
import com.garnelor.dlna.core.ContentInfoEx
import com.garnelor.dlna.core.RenderDevice

// Extracts the first run of digits from the id, or null if there is none
private fun parseIdToLong(id: String): Long? {
    return try {
        // find returns the leftmost run, so "a12b34" gives 12. An id with no digits gives null,
        // and so does a run too long for Long, such as twenty 9s, because toLongOrNull returns
        // null.
        Regex("\\d+").find(id)?.value?.toLongOrNull()
    } catch (e: Exception) {
        // Any exception maps to null, the same result callers treat as an unparsable id.
        null
    }
}

/**
 * Shows a renderer by its name. On tap it navigates to the dpsSkill route with the device's UDN as
 * the last path segment, so UDN uuid-1 gives dpsSkill/uuid-1.
 */
@Composable
fun DmrListItem(
    item: RenderDevice,
    navController: NavController
) {
    DpsListItem(
        title = item.nameString,
        prefixImage = Icons.Default.LiveTv,
        suffixImage = Icons.Default.ChevronRight,
        prefixDesc = "TV Icon",
        suffixDesc = "Arrow Icon",
        onClick = {
            navController.navigate("dpsSkill/${item.udnString}")
        }
    )
}

/**
 * Lists a controller device, and the caller decides what a tap does. The name check is exact
 * string equality, so every device whose name equals myName gets the suffix, while one that
 * differs only in case gets none.
 */
@Composable
fun DmcListItem(
    item: ContentDevice,
    myName: String,
    onClick: () -> Unit
) {
    DpsListItem(
        title = if (item.nameString == myName) {
            "${item.nameString} (本机)"
        } else {
            item.nameString
        },
        prefixImage = Icons.Default.Phonelink,
        suffixImage = Icons.Default.ChevronRight,
        prefixDesc = "DMC Icon",
        suffixDesc = "Arrow Icon",
        onClick = onClick
    )
}

/**
 * Card for one video entry: a 150dp-high image area chosen by isMMDLNAServer and the thumbnail
 * URL, with the title below it. The whole card is clickable and forwards to onClick.
 */
@Composable
fun DmcVideoItem(
    item: ContentInfoEx,
    sharedModel: DpsSharedModel,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .background(DpsWhite)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val ctx = LocalContext.current
            // True only when a current content server is selected and its name equals the
            // configured MediaServerName. It is recomputed on every recomposition, so switching
            // servers moves the card between branches.
            val isMMDLNAServer = sharedModel.currentContent.value != null && MYOUController.of(ctx).GetStartUpCfg().MediaServerName == sharedModel.currentContent.value!!.nameString
            // Declared outside the branch, so a loaded bitmap survives recompositions even if the
            // server match changes. Keyed on the item's id, so a slot given another item starts
            // from the default image.
            val bitmapState = remember(item.id) { mutableStateOf<Bitmap?>(null) }

            // In this branch the thumbnail URL is ignored even when present.
            if (isMMDLNAServer) {
                // Fetch the thumbnail by the numeric part of the id
                val videoId = item.id
                val longId = parseIdToLong(videoId)

                // Show a default image if thumbnail is not yet available
                if (bitmapState.value == null) {
                    // This check and the let below read the same state value within one
                    // composition, so exactly one of the two images is drawn.
                    Image(
                        imageVector = Icons.Default.Movie,
                        contentDescription = "Default Video Icon",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(150.dp),
                        colorFilter = ColorFilter.tint(DpsPurple)
                    )
                }

                if (longId != null) {
                    // Keyed on the parsed id and the item's state, so the load runs once per item
                    // rather than on every recomposition.
                    LaunchedEffect(longId, bitmapState) {
                        // The loader receives the state holder itself. Writing a bitmap into
                        // bitmapState.value triggers recomposition, which hides the default icon
                        // and draws the bitmap. If a key changes or the card leaves composition,
                        // the running coroutine is cancelled.
                        loadVideoBitmap(context = ctx, id = longId, bitmapState)
                    }
                } else {
                    // With no usable digits nothing is loaded and the default icon stays. This log
                    // repeats on every recomposition of the card.
                    WozLogger.e("无法解析 video id: ${item.id}")
                }

                bitmapState.value?.let { bitmap ->
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = item.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(150.dp),
                        contentScale = ContentScale.Crop
                    )
                }

            } else if (!item.thumbnailUrl.isNullOrEmpty()) {
                // Coil loads the URL asynchronously, and Crop fills the fixed 150dp height
                // whatever the source's proportions.
                Image(
                    painter = rememberAsyncImagePainter(model = item.thumbnailUrl),
                    contentDescription = item.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp)
                )
            } else {
                // Show a default image if there's no thumbnail
                Image(
                    imageVector = Icons.Default.Movie,
                    contentDescription = "Default Video Icon",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    colorFilter = ColorFilter.tint(DpsPurple)
                )
            }

            // The title is drawn under the image in all three branches.
            BasicText(
                text = item.title,
                modifier = Modifier.padding(8.dp),
                style = TextStyle(color = DpsPurple, fontSize = 16.sp)
            )
        }
    }
}

/**
 * Music entries have no image area, only a list row with the entry title. The prefix description
 * reuses the TV label text.
 */
@Composable
fun DmcMusicItem(
    item: ContentInfoEx,
    onClick: () -> Unit
) {
    DpsListItem(
        title = item.title,
        prefixImage = Icons.Default.MusicVideo,
        suffixImage = Icons.Default.ChevronRight,
        prefixDesc = "TV Icon",
        suffixDesc = "Arrow Icon",
        onClick = onClick
    )
}

/**
 * Same layout as DmcVideoItem, but with a photo icon and loadPictureBitmap as the loader.
 */
@Composable
fun DmcPictureItem(
    item: ContentInfoEx,
    sharedModel: DpsSharedModel,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .background(DpsWhite)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val context = LocalContext.current
            val isMMDLNAServer = sharedModel.currentContent.value != null && MYOUController.of(context).GetStartUpCfg().MediaServerName == sharedModel.currentContent.value!!.nameString
            if (isMMDLNAServer) {
                // Unlike the video card, this state is remembered inside the branch and without a
                // key. Leaving the server branch drops it, and returning starts again from null
                // and relaunches the load.
                val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
                // Fetch the thumbnail by the numeric part of the id
                val imageId = item.id
                val longId = parseIdToLong(imageId)
                // Show a default image if thumbnail is not yet available
                if (bitmapState.value == null) {
                    Image(
                        imageVector = Icons.Default.Photo,
                        contentDescription = "Default Picture Icon",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(150.dp),
                        colorFilter = ColorFilter.tint(DpsPurple)
                    )
                }
                if (longId != null) {
                    // Keyed only on the parsed id, so recompositions with the same id keep the
                    // running or finished load instead of restarting it.
                    LaunchedEffect(longId) {
                        loadPictureBitmap(context = context, id = longId, bitmapState)
                    }
                } else {
                    WozLogger.e("无法解析 image id: ${item.id}")
                }
                // Null until the loader writes a bitmap. Until then only the Photo placeholder
                // above is visible.
                bitmapState.value?.let { bitmap ->
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = item.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(150.dp),
                        contentScale = ContentScale.Crop
                    )
                }

            } else if (!item.thumbnailUrl.isNullOrEmpty()) {
                // The URL branch needs no state of its own, since Coil's painter tracks loading.
                Image(
                    painter = rememberAsyncImagePainter(model = item.thumbnailUrl),
                    contentDescription = item.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp)
                )
            } else {
                Image(
                    imageVector = Icons.Default.Photo,
                    contentDescription = "Default Picture Icon",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    colorFilter = ColorFilter.tint(DpsPurple)
                )
            }

            BasicText(
                text = item.title,
                modifier = Modifier.padding(8.dp),
                style = TextStyle(color = DpsPurple, fontSize = 16.sp)
            )
        }
    }
}

/**
 * Larger picture card with 32dp padding, no white background and no title. Its image height
 * follows a remembered aspect ratio instead of a fixed 150dp.
 */
@Composable
fun DmcPictureItemV2(
    item: ContentInfoEx,
    sharedModel: DpsSharedModel,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .padding(32.dp)
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val context = LocalContext.current
            val isMMDLNAServer = sharedModel.currentContent.value != null && MYOUController.of(context).GetStartUpCfg().MediaServerName == sharedModel.currentContent.value!!.nameString
            // Starts at 16:9, about 1.78, so a 320dp-wide card is 180dp tall until another ratio
            // is written. Only loadPictureBitmapV2 receives this state, so the URL and fallback
            // branches keep whatever value it holds.
            val aspectRatioState = remember { mutableStateOf(16f/9f) }
            // Remembered outside the branch, so a loaded bitmap and ratio outlive a switch away
            // from the server branch. Unlike the video card, it has no key.
            val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
            if (isMMDLNAServer) {
                // Fetch the thumbnail by the numeric part of the id
                val imageId = item.id
                val longId = parseIdToLong(imageId)
                // Show a default image if thumbnail is not yet available
                if (bitmapState.value == null) {
                    Image(
                        imageVector = Icons.Default.Photo,
                        contentDescription = "Default Picture Icon",
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(aspectRatioState.value),
                        colorFilter = ColorFilter.tint(DpsPurple)
                    )
                }
                if (longId != null) {
                    LaunchedEffect(longId) {
                        // The loader receives both holders, so any ratio it writes reshapes the
                        // placeholder and the loaded image alike.
                        loadPictureBitmapV2(context = context, id = longId, bitmapState, aspectRatioState)
                    }
                } else {
                    WozLogger.e("无法解析 image id: ${item.id}")
                }
                bitmapState.value?.let { bitmap ->
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = item.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(aspectRatioState.value),
                        contentScale = ContentScale.Crop
                    )
                }

            } else if (!item.thumbnailUrl.isNullOrEmpty()) {
                // Nothing in this branch changes the ratio. Crop fills that box from the remote
                // image.
                Image(
                    painter = rememberAsyncImagePainter(model = item.thumbnailUrl),
                    contentDescription = item.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(aspectRatioState.value)
                )
            } else {
                Image(
                    imageVector = Icons.Default.Photo,
                    contentDescription = "Default Picture Icon",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(aspectRatioState.value),
                    colorFilter = ColorFilter.tint(DpsPurple)
                )
            }
        }
    }
}

/**
 * Shared single-line row with tinted 24dp icons at both ends and the title between them.
 * Descriptions default to empty and the click handler to a no-op, so a row built without onClick
 * still shows click feedback but does nothing.
 */
@Composable
fun DpsListItem(
    title: String,
    prefixImage: ImageVector,
    suffixImage: ImageVector,
    prefixDesc: String = "",
    suffixDesc: String = "",
    onClick: () -> Unit = {}
) {
    Box(
        modifier = Modifier.padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The clickable modifier is on the Row inside the Box padding, so the 16dp side margins do
        // not respond to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Image(
                imageVector = prefixImage,
                contentDescription = prefixDesc,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.CenterVertically),
                colorFilter = ColorFilter.tint(DpsPurple)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the title all the width left after the icons and spacers. Long
            // names therefore end in an ellipsis on one line while the arrow keeps its place at
            // the end. Because no free space remains, SpaceBetween has nothing to distribute.
            BasicText(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 16.dp),
                style = TextStyle(color = DpsPurple, fontSize = 18.sp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.width(8.dp))
            Image(
                imageVector = suffixImage,
                contentDescription = suffixDesc,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.CenterVertically),
                colorFilter = ColorFilter.tint(DpsPurple)
            )
        }
    }
}
