/*
 * Registers the app's navigation destinations on a NavGraphBuilder, mapping each route string to a
 * screen. The class is itself a function from NavGraphBuilder to Unit, so an instance can be
 * passed wherever a graph-building lambda is expected. Each destination uses one of two transition
 * sets supplied through the constructor: a horizontal set for drill-down screens and a modal set
 * for shareQr, authByKey, dpsMirror and setting. The webview route is the exception and uses its
 * own transitions. Every screen gets the same navController, and the Dps screens share one state
 * object, activity.sharedModel.
 */
package cn.veldera.ctrl

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import cn.veldera.ctrl.ui.paged.DpsMirror
import cn.veldera.ctrl.ui.paged.DpsMusic
import cn.veldera.ctrl.ui.paged.DpsPicture
import cn.veldera.ctrl.ui.paged.DpsRender
import cn.veldera.ctrl.ui.paged.DpsSkill
import cn.veldera.ctrl.ui.paged.DpsVedio

/**
 * Holds no state of its own beyond what it is given: four horizontal transitions, four modal
 * transitions, the controller the screens navigate with, and the activity whose sharedModel the
 * Dps screens share.
 */
internal class MainNavGraph(
    private val horizontalEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    private val horizontalExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
    private val horizontalPopEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    private val horizontalPopExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
    private val modalEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    private val modalExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
    private val modalPopEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    private val modalPopExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
    private val navController: NavHostController,
    private val activity: MainActivity,
) : (NavGraphBuilder) -> Unit {
    /**
     * Each call below adds one destination. Segments in braces are route placeholders, which are
     * read as strings unless an arguments list gives them another type; only the webview route
     * declares one.
     */
    override fun invoke(graphBuilder: NavGraphBuilder) {
        graphBuilder.composable(
            route = "main",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) {
            // The route screens receive the activity itself rather than only its sharedModel.
            MainRoute(
                navController = navController,
                activity = activity,
            )
        }

        graphBuilder.composable(
            route = "shareQr",
            enterTransition = modalEnter,
            exitTransition = modalExit,
            popEnterTransition = modalPopEnter,
            popExitTransition = modalPopExit,
        ) {
            ShareQrRoute(
                navController = navController,
                activity = activity,
            )
        }

        graphBuilder.composable(
            route = "authByKey",
            enterTransition = modalEnter,
            exitTransition = modalExit,
            popEnterTransition = modalPopEnter,
            popExitTransition = modalPopExit,
        ) {
            AuthByKeyRoute(
                navController = navController,
                activity = activity,
            )
        }

        // The id is read from the back stack entry. If it is absent, the let block does not run
        // and the destination shows nothing.
        graphBuilder.composable(
            route = "dpsSkill/{id}",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) { backStackEntry ->
            backStackEntry.arguments?.getString("id")?.let { id ->
                activity.sharedModel.setCurrentRenderByUdn(id)
                // setCurrentRenderByUdn sits in the composable body, so it runs again on every
                // recomposition. It comes before DpsSkill so the shared model already points at
                // the chosen render when DpsSkill reads it.
                DpsSkill(navController, activity.sharedModel)
            }
        }

        graphBuilder.composable(
            route = "dpsPicture",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) {
            // Gets the same sharedModel instance that the dpsSkill route updates.
            DpsPicture(navController, activity.sharedModel)
        }

        graphBuilder.composable(
            route = "dpsMusic",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) {
            // Gets the same sharedModel instance that the dpsSkill route updates.
            DpsMusic(navController, activity.sharedModel)
        }

        graphBuilder.composable(
            route = "dpsVedio",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) {
            // Gets the same sharedModel instance that the dpsSkill route updates.
            DpsVedio(navController, activity.sharedModel)
        }

        graphBuilder.composable(
            route = "dpsMirror",
            enterTransition = modalEnter,
            exitTransition = modalExit,
            popEnterTransition = modalPopEnter,
            popExitTransition = modalPopExit,
        ) {
            // Unlike the other Dps screens, it receives only the controller and not the shared
            // model.
            DpsMirror(navController)
        }

        // For example, "dpsRenders/2/abc" gives type 2 and id "abc". A missing id becomes an empty
        // string, so DpsRender always receives a non-null id.
        graphBuilder.composable(
            route = "dpsRenders/{type}/{id}",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) { backStackEntry ->
            val id = backStackEntry.arguments?.getString("id") ?: ""
            // A missing or non-numeric type falls back to -1
            val type =
                backStackEntry.arguments?.getString("type")?.toIntOrNull() ?: -1
            DpsRender(
                navController = navController,
                dpsSharedModel = activity.sharedModel,
                type = type,
                id = id,
            )
        }

        graphBuilder.composable(
            route = "setting",
            enterTransition = modalEnter,
            exitTransition = modalExit,
            popEnterTransition = modalPopEnter,
            popExitTransition = modalPopExit,
        ) {
            // Gets only the controller, with no activity or shared model.
            SettingRoute(navController = navController)
        }

        graphBuilder.composable(
            route = "dpsRemote/{type}/{id}",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) {
            // The type and id placeholders are not read in this lambda. DpsRemoteRoute is given
            // only the controller and the activity, not the back stack entry.
            DpsRemoteRoute(
                navController = navController,
                activity = activity,
            )
        }

        graphBuilder.composable(
            route = "pictureRemote/{id}",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) {
            // The id placeholder is not passed from here; only the controller and the activity
            // are.
            PictureRemoteRoute(
                navController = navController,
                activity = activity,
            )
        }

        graphBuilder.composable(
            route = "mediaSearch/{mediaType}",
            enterTransition = horizontalEnter,
            exitTransition = horizontalExit,
            popEnterTransition = horizontalPopEnter,
            popExitTransition = horizontalPopExit,
        ) {
            // The mediaType placeholder is not passed from here; only the controller and the
            // activity are.
            MediaSearchRoute(
                navController = navController,
                activity = activity,
            )
        }

        // The url argument is parsed with UrlArgument instead of the default string type. This
        // route also ignores the constructor's transitions and uses the Webview transition values
        // instead.
        graphBuilder.composable(
            route = "webview/{url}",
            arguments = listOf(navArgument("url") { type = UrlArgument }),
            enterTransition = WebviewEnter,
            exitTransition = WebviewExit,
            popEnterTransition = WebviewPopEnter,
            popExitTransition = WebviewPopExit,
        ) {
            // WebviewContent receives only the controller, so it does not get the parsed url from
            // this lambda.
            WebviewContent(navController = navController)
        }
    }
}
