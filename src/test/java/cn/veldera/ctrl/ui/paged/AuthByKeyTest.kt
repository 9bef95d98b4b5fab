package cn.veldera.ctrl.ui.paged

import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import cn.veldera.ctrl.data.DpsSharedModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.servers.PjCodeDirectory

@RunWith(RobolectricTestRunner::class)
class AuthByKeyTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var directory: PjCodeDirectory

    @Before
    fun startDirectory() {
        directory = PjCodeDirectory(0)
        System.setProperty("pjcode.url", directory.url())
    }

    @After
    fun stopDirectory() {
        directory.close()
        System.clearProperty("pjcode.url")
    }

    @Test
    fun boxesEditTheCodeAndTheSixthDigitAsksForThePairing() {
        rule.setContent { AuthByKey(rememberNavController(), DpsSharedModel()) }
        val boxes = rule.onAllNodes(hasSetTextAction())
        fun shows(vararg digits: String) = digits.forEachIndexed { i, d -> boxes[i].assertTextEquals(d) }

        "123".forEachIndexed { i, c -> boxes[i].performTextInput(c.toString()) }
        shows("1", "2", "3", "")
        // Going back into a filled box takes its digit out; the later ones move up.
        boxes[1].performClick()
        shows("1", "3", "", "")

        "2".plus("456").forEachIndexed { i, c -> boxes[2 + i].performTextInput(c.toString()) }
        // The sixth digit sends "132456" to the pairing-code directory, which knows no such code.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("投屏码132456不存在", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("确认")[0].performClick()
        shows("", "", "", "", "", "")
        boxes[0].assertIsFocused()
    }

    @Test
    fun aKnownCodePairsTheReceiverAndGoesBack() {
        // The receiver registers its code with the directory when it starts.
        val rig = SdkRig(withMediaServer = false).start()
        var opened = false
        try {
            rule.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "main") {
                    composable("main") { Text("home"); LaunchedEffect(Unit) { if (!opened) { opened = true; nav.navigate("authByKey") } } }
                    composable("authByKey") { AuthByKey(nav, rig.model) }
                }
            }
            val boxes = rule.onAllNodes(hasSetTextAction())
            rig.tv.pairingCode().forEachIndexed { i, c -> boxes[i].performTextInput(c.toString()) }
            // Paired: back on the page it came from.
            rule.waitUntil(5000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("home").assertExists()
            assertTrue(rig.tv.isAuthorised())
        } finally {
            rig.close()
        }
    }
}
