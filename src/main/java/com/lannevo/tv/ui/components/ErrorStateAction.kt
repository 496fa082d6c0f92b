/*
 * Shows an error state's action label as bold text inside the caller's row.
 */
package com.lannevo.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * [ErrorState]의 액션 버튼 라벨.
 */
@Composable
fun RowScope.ErrorStateAction(actionLabel: String) {
    Text(actionLabel, fontWeight = FontWeight.Bold)
}
