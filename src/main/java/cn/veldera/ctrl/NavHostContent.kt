/*
 * Builds the app's navigation host, which starts at the "main" route, and defines two sets of
 * transition animations: horizontal slides and vertical modal slides with a small scale. Both
 * sets, the controller and the activity are passed to MainNavGraph, whose result is invoked on the
 * host's graph builder.
 */
package cn.veldera.ctrl

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

@Composable
fun NavHostContent(activity: MainActivity) {
    // rememberNavController keeps the same controller across recompositions, so the back stack is
    // not lost when this composable redraws.
    val navController = rememberNavController()

    // Offsets are fixed pixels, not fractions of the width, so the -600 start point sits at a
    // different share of the width on each screen; this enter runs for 320 ms, 20 ms longer than
    // the matching exit.
    val horizontalEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInHorizontally(animationSpec = tween(320, easing = FastOutSlowInEasing), initialOffsetX = { -600 }) + fadeIn(animationSpec = tween(320))
    }
    // The forward exit leaves toward the same left side (-600) that the forward enter comes from.
    val horizontalExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutHorizontally(animationSpec = tween(300, easing = FastOutSlowInEasing), targetOffsetX = { -600 }) + fadeOut(animationSpec = tween(300))
    }
    val horizontalPopEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInHorizontally(animationSpec = tween(300, easing = FastOutSlowInEasing), initialOffsetX = { -600 }) + fadeIn(animationSpec = tween(300))
    }
    // Popping sends the leaving screen right (+600), which is opposite to the forward exit.
    val horizontalPopExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutHorizontally(animationSpec = tween(300, easing = FastOutSlowInEasing), targetOffsetX = { 600 }) + fadeOut(animationSpec = tween(300))
    }
    // The parts of this enter have different lengths: the fade ends at 280 ms, the slide at 300 ms
    // and the scale from 0.985 at 320 ms.
    val modalEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInVertically(animationSpec = tween(300, easing = FastOutSlowInEasing), initialOffsetY = { 800 }) + fadeIn(animationSpec = tween(280)) + scaleIn(animationSpec = tween(320), initialScale = 0.985f)
    }
    // At 260 ms, this is the shortest transition here; it moves the screen up by 800 px.
    val modalExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutVertically(animationSpec = tween(260, easing = FastOutSlowInEasing), targetOffsetY = { -800 }) + fadeOut(animationSpec = tween(260)) + scaleOut(animationSpec = tween(260), targetScale = 0.995f)
    }
    // On pop, the revealed screen comes back down from -800, reversing modalExit.
    val modalPopEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInVertically(animationSpec = tween(300, easing = FastOutSlowInEasing), initialOffsetY = { -800 }) + fadeIn(animationSpec = tween(300)) + scaleIn(animationSpec = tween(300), initialScale = 0.985f)
    }
    // On pop, the dismissed screen drops 800 px, reversing modalEnter.
    val modalPopExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutVertically(animationSpec = tween(300, easing = FastOutSlowInEasing), targetOffsetY = { 800 }) + fadeOut(animationSpec = tween(300)) + scaleOut(animationSpec = tween(300), targetScale = 0.995f)
    }

    // The host keeps its default transitions; each destination picks its own from the sets above.
    NavHost(
        navController = navController,
        startDestination = "main"
    ) {
        // The returned value is invoked with this, the NavHost builder's receiver, so the routes
        // it declares land in this host's graph.
        MainNavGraph(
            horizontalEnter = horizontalEnterTransition,
            horizontalExit = horizontalExitTransition,
            horizontalPopEnter = horizontalPopEnterTransition,
            horizontalPopExit = horizontalPopExitTransition,
            modalEnter = modalEnterTransition,
            modalExit = modalExitTransition,
            modalPopEnter = modalPopEnterTransition,
            modalPopExit = modalPopExitTransition,
            navController = navController,
            activity = activity
        )(this)
    }
}
