package cn.veldera.ctrl.ui.paged

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaSearchTest {
    @get:Rule val rule = createComposeRule()
    private val rig = SdkRig()

    @After
    fun close() {
        rig.close()
    }

    @Test
    fun searchWithoutPicturesFoundShowsTheFirstTabWithResults() {
        rig.start().useMediaServer()
        // Opened from the picture page, but only videos match "CLIP".
        rule.setContent { MediaSearch(rememberNavController(), 2, rig.model) }

        rule.onNode(hasSetTextAction()).performTextInput("CLIP")
        rule.onNode(hasSetTextAction()).performImeAction()
        rule.waitUntil(5000) { rule.onAllNodes(hasText("clip_2")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("视频").assertIsSelected()
        assertEquals(listOf("CLIP"), rig.model.recentSearches.value)
    }
}
