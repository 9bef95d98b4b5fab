/*
 * Composes AuthByKey alone, with a new nav controller and DpsSharedModel, and finds its code boxes
 * as the nodes that accept text, in order.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import cn.veldera.ctrl.data.DpsSharedModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The boxes' editing rule (the pairing itself: jobs/PairingAndSettingsJobsTest). */
@RunWith(RobolectricTestRunner::class)
class AuthByKeyTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun goingBackIntoAFilledBoxTakesItsDigitOutAndTheLaterOnesMoveUp() {
        rule.setContent { AuthByKey(rememberNavController(), DpsSharedModel()) }
        val boxes = rule.onAllNodes(hasSetTextAction())
        // Only as many boxes are checked as digits are given, starting from the first.
        fun shows(vararg digits: String) = digits.forEachIndexed { i, d -> boxes[i].assertTextEquals(d) }

        "123".forEachIndexed { i, c -> boxes[i].performTextInput(c.toString()) }
        shows("1", "2", "3", "")
        // Clicking filled box 2 of 1, 2, 3 removes its 2, and the 3 moves up into it: 1, 3, empty,
        // empty.
        boxes[1].performClick()
        shows("1", "3", "", "")
    }
}
