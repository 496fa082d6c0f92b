/*
 * Draws the action row of the profile dialog, with an optional two-step delete button and a cancel
 * button. The delete button reads and writes the caller's confirmDelete state. Its first press
 * only sets that state to true, which recomposes the label. A later press passes the current name
 * and color to onConfirm, with true as the third argument.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * All three MutableState fields are owned by the caller, so writes made here show up in the rest
 * of the dialog. Nothing here ever sets confirmDelete back to false.
 */
internal class ProfileDialogButtons(
    private val canDelete: Boolean,
    private val onConfirm: (String, Int, Boolean) -> Unit,
    private val onDismiss: () -> Unit,
    private val confirmDelete: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val color: MutableIntState
) {
    @Composable
    fun invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Without canDelete the row holds only the cancel button, so there is no path to
            // onConfirm from here.
            if (canDelete) {
                TextButton(
                    onClick = {
                        // The first press arms the deletion, the second one confirms it.
                        if (confirmDelete.value) {
                            // The values are read at press time, so edits made to name or color
                            // after arming the delete still reach onConfirm.
                            onConfirm(name.value, color.intValue, true)
                        } else {
                            confirmDelete.value = true
                        }
                    },
                    modifier = Modifier.tvFocus(RoundedCornerShape(8.dp), 1.0f)
                ) {
                    // The label reads confirmDelete, so arming the delete relabels the same button
                    // instead of adding a new one.
                    Text(
                        text = if (confirmDelete.value) "Confirmer la suppression" else "Supprimer",
                        color = LannevoColors.textMuted
                    )
                }
            }
            // onDismiss is passed as is, so cancelling does not clear confirmDelete.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.tvFocus(RoundedCornerShape(8.dp), 1.0f)
            ) {
                Text("Annuler")
            }
        }
    }
}
