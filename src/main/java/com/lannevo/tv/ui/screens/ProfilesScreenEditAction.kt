/*
 * Pressing a profile's edit control stores that profile in the caller's editing state, which marks
 * it as the profile to edit.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState

import com.lannevo.tv.data.Profile

internal class ProfilesScreenEditAction(
    private val profile: Profile,
    private val editing: MutableState<Profile?>
) : () -> Unit {
    override fun invoke() {
        editing.value = profile
    }
}
