/*
 * Checks that each route string the screens pass to navigate reaches a destination declared by
 * MainNavGraph and yields the expected arguments. The graph is set straight onto a
 * NavHostController that only has a ComposeNavigator added, so navigate resolves routes without
 * any composition running. The activity is built but never created and serves only as an argument.
 */
package cn.veldera.ctrl

import android.net.Uri
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.createGraph
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoutesTest {

    @Test
    fun routeStringsTheScreensNavigateWithReachDeclaredRoutes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val nav = NavHostController(activity).apply { navigatorProvider.addNavigator(ComposeNavigator()) }
        val enter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { EnterTransition.None }
        val exit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = { ExitTransition.None }
        nav.graph = nav.createGraph(startDestination = "main",
            builder = MainNavGraph(enter, exit, enter, exit, enter, exit, enter, exit, nav, activity))

        // route doubles as the assertion message, so a failure names the route; each expected
        // argument is compared as a string.
        fun go(route: String, declared: String, vararg args: Pair<String, String>) {
            nav.navigate(route)
            val entry = nav.currentBackStackEntry!!
            assertEquals(route, declared, entry.destination.route)
            args.forEach { (k, v) -> assertEquals(route, v, entry.arguments?.getString(k)) }
        }
        go("authByKey", "authByKey")
        go("setting", "setting")
        go("shareQr", "shareQr")
        go("dpsSkill/uuid:tv-1", "dpsSkill/{id}", "id" to "uuid:tv-1")
        go("dpsPicture", "dpsPicture")
        go("dpsMusic", "dpsMusic")
        go("dpsVedio", "dpsVedio")
        go("dpsMirror", "dpsMirror")
        // An empty last segment still matches dpsRemote/{type}/{id} and gives id "", and -1 comes
        // back as the text "-1".
        go("dpsRemote/-1/", "dpsRemote/{type}/{id}", "type" to "-1", "id" to "")
        go("dpsRemote/1/audio-7", "dpsRemote/{type}/{id}", "type" to "1", "id" to "audio-7")
        go("dpsRenders/-1/image-3", "dpsRenders/{type}/{id}", "type" to "-1", "id" to "image-3")
        go("pictureRemote/image-3", "pictureRemote/{id}", "id" to "image-3")
        go("mediaSearch/2", "mediaSearch/{mediaType}", "mediaType" to "2")
        val page = "http://127.0.0.1:18603/filepreview?src=/a b.html"
        // The page address contains slashes, a query and a space; Uri.encode keeps it in a single
        // segment, and the url argument comes back decoded, equal to page.
        go("webview/" + Uri.encode(page), "webview/{url}", "url" to page)
    }
}
