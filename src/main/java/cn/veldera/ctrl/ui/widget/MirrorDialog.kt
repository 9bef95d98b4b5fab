/*
 * Builds a modal settings dialog from one MirrorCfg. Its current values seed five remembered
 * states, each option row writes its state when a radio button is tapped, and the confirm button
 * reads all five at once. Nothing is written back to MirrorCfg here. The choice reaches the caller
 * only through onConfirm, and dismissing discards it.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.veldera.lib.POCO.MirrorCfg

// Display scale values MirrorCfg passes on: 0 keeps the encoder's frame, 1 follows the phone screen.
private val displayScales = listOf(0 to "标准", 1 to "按屏幕比例")

/**
 * Mirror settings: clarity, bitrate, frame rate, protocol and display scale, offered from MirrorCfg's
 * support lists and starting at its defaults. Confirm hands the choice to onConfirm as
 * (clarity, bitrate, frameRate, protocol, displayScale).
 */
@Composable
fun MirrorDialog(
    onDismiss: () -> Unit,
    onConfirm: (String, String, String, String, Int) -> Unit
) {
    // remember keeps one MirrorCfg for the dialog's lifetime, so recomposition neither rebuilds it
    // nor resets the states seeded from it.
    val cfg = remember { MirrorCfg(0, 0) }
    val clarity = remember { mutableStateOf(cfg.resolution) }
    val bitrate = remember { mutableStateOf(cfg.bitrate) }
    // Frame rate is held as a String so MirrorOptionRow can compare it with the option texts, and
    // the caller receives it as that text.
    val frameRate = remember { mutableStateOf(cfg.vfps.toString()) }
    val protocol = remember { mutableStateOf(cfg.translation) }
    // The int state holds the scale value itself, not a list index, so it is compared directly
    // with the numbers in displayScales.
    val displayScale = remember { mutableIntStateOf(cfg.displayScale) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("镜像设置") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // If a default is missing from its support list, no radio button in that row
                // starts selected, yet confirm still sends that default.
                MirrorOptionRow("清晰度", cfg.supportResolutionList, clarity)
                MirrorOptionRow("码率", cfg.supportBitrateList, bitrate)
                // The options pass through the same toString as the initial value, so the default
                // matches its option and shows as selected.
                MirrorOptionRow("帧率", cfg.supportVfpsList.map { it.toString() }, frameRate)
                MirrorOptionRow("传输协议", cfg.supportTranslationList, protocol)
                Text("显示比例", modifier = Modifier.padding(top = 8.dp))
                // Display scale gets its own row because its values are Ints paired with labels,
                // while MirrorOptionRow works on Strings.
                Row(modifier = Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                    displayScales.forEach { (value, label) ->
                        RadioButton(selected = displayScale.intValue == value, onClick = { displayScale.intValue = value })
                        Text(label)
                    }
                }
            }
        },
        confirmButton = {
            DpsButton("开始镜像", onClick = {
                onConfirm(clarity.value, bitrate.value, frameRate.value, protocol.value, displayScale.intValue)
            })
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * Each call emits a title and a scrolling row of radio-and-label pairs straight into the caller's
 * Column, with no container of its own. Selection is by string equality, so two equal options
 * would both show as selected.
 */
@Composable
private fun MirrorOptionRow(title: String, options: List<String>, selected: MutableState<String>) {
    Text(title, modifier = Modifier.padding(top = 8.dp))
    // horizontalScroll lets a long option list run past the dialog width instead of being
    // squeezed.
    Row(modifier = Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
        options.forEach { option ->
            RadioButton(selected = selected.value == option, onClick = { selected.value = option })
            Text(option)
        }
    }
}
