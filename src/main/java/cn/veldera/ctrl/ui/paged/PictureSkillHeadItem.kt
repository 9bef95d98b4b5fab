/*
 * Renders a grid header: a SkillHead box tinted dpsPurple with the picture drawable, whose content
 * is GridColuNum bound to the given shared model.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import cn.veldera.ctrl.R
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.widget.GridColuNum
import cn.veldera.ctrl.ui.widget.SkillHead

@Composable
fun LazyGridItemScope.PictureSkillHeadItem(dpsSharedModel: DpsSharedModel) {
    SkillHead(boxColor = dpsPurple, imageResId = R.drawable.picture){
        GridColuNum(dpsSharedModel)
    }
}
