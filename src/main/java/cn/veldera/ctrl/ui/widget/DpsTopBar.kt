/*
 * Builds the app's top bars. DpsTopBarBase wraps a Material 3 centre-aligned bar whose navigation
 * button calls navigateUp on the given NavController. DpsTopBar and DpsMediaTopBar fill its title
 * and right-side actions slots, then delegate to it.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import cn.veldera.ctrl.ui.theme.dpsPurple

/**
 * CenterAlignedTopAppBar
 * @param title 只能居中
 * @param actions 只能放置在右侧
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DpsTopBarBase(
    navController: NavController,
    title : @Composable () -> Unit,
    containerColor: Color = Color(0XFF01B7E2),
    actions : @Composable (() -> Unit)? = null
) {
    // The actions slot always gets a lambda, which draws nothing when actions is null, so callers
    // may leave it out. Only containerColor is overridden, and all other colors keep the Material
    // defaults.
    CenterAlignedTopAppBar(
        title = title,
        navigationIcon = {
            IconButton(onClick = { navController.navigateUp() }) {
            }
        },
        actions = { actions?.invoke() },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = containerColor
        )
    )

}

/**
 * Takes a plain text title and draws it in white. With the empty default title, the bar shows no
 * visible text.
 */
@Composable
fun DpsTopBar(
    navController: NavController,
    title: String = "",
    containerColor: Color = Color(0XFF01B7E2),
    actions : @Composable (() -> Unit)? = null
) {
    DpsTopBarBase(
        navController = navController,
        title = {
            Text(
                text = title,
                color = Color.White
            )
        },
        containerColor = containerColor,
        actions = actions
    )
}

@Composable
fun DpsMediaTopBar(
    navController: NavController,
    title: @Composable () -> Unit,
    containerColor: Color = dpsPurple,
    onSearchClick: ()->Unit
) {
    // Passes one right-side button that runs onSearchClick. Callers cannot add any other actions
    // to this bar.
    DpsTopBarBase(
        navController = navController,
        title = title,
        containerColor = containerColor,
        actions = {
            IconButton(onClick = onSearchClick) {
            }
        }
    )
}
