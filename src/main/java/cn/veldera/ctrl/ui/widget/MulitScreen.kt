/*
 * Shows a clickable square box filled with one of four drawable images picked by type 1 to 4,
 * using the hover image of each pair when isActive is true. Any other type leaves the box empty
 * but still sized and clickable. The active state comes from the caller, which can change it in
 * onClick.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cn.veldera.ctrl.R

@Composable
fun MulitScreen(
    type:Int,
    boxSize: Dp = 200.dp,
    isActive:Boolean = false,
    onClick: () -> Unit = {},
){
    // For example, type 3 with isActive false gives msnormal2, so each drawable suffix is one
    // below its type number.
    val imageRes = when(type){
        1-> if(isActive) R.drawable.mshover0 else R.drawable.msnormal0
        2-> if(isActive) R.drawable.mshover1 else R.drawable.msnormal1
        3-> if(isActive) R.drawable.mshover2 else R.drawable.msnormal2
        4-> if(isActive) R.drawable.mshover3 else R.drawable.msnormal3
        else-> null
    }
    Box(
        modifier = Modifier
            .size(boxSize)
            .clickable { onClick() },
    ){
        if (imageRes!=null) {
            Image(
                painterResource(imageRes),
                null,
                modifier = Modifier
                    .fillMaxSize()
            )
        }
    }
}
