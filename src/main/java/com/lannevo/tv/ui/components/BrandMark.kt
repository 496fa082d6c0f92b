package com.lannevo.tv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.lannevo.tv.R
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * 브랜드 마크. fullColor면 lannevo_logo, 아니면 lannevo_mono를 쓰고,
 * 어느 쪽이든 accent 색으로 틴트한다. 높이만 정하고 비율은 Fit으로 보존된다.
 */
@Composable
fun BrandMark(fullColor: Boolean, height: Dp, modifier: Modifier = Modifier) {
    // The tint uses the default SrcIn blend, so both drawables render in the single accent colour
    // and keep only their alpha.
    Image(
        painter = painterResource(if (fullColor) R.drawable.lannevo_logo else R.drawable.lannevo_mono),
        contentDescription = "LANNEVO'",
        modifier = modifier.height(height),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(LannevoColors.accent),
    )
}

/** 화면들이 쓰는 형태: [full] 또는 [expanded]면 lannevo_logo, [size]는 높이. */
@Composable
fun BrandMark(full: Boolean = true, size: Dp, modifier: Modifier = Modifier, expanded: Boolean = full) =
    BrandMark(fullColor = expanded, height = size, modifier = modifier)
