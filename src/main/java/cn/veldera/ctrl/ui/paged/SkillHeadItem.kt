/*
 * Draws a grid header: a SkillHead in the given color with a fixed drawable, whose content slot
 * shows GridColuNum bound to the same shared model.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cn.veldera.ctrl.R
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.widget.GridColuNum
import cn.veldera.ctrl.ui.widget.SkillHead

internal class SkillHeadItem(private val myColor: Color, private  val dpsSharedModel: DpsSharedModel) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SkillHead(myColor, R.drawable.vedio) {
            GridColuNum(dpsSharedModel)
        }
    }
}
