package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState

import com.lannevo.tv.data.Profile
import com.lannevo.tv.data.Repository

internal class ProfilesScreenPickAction(
    private val profile: Profile,
    private val repository: Repository,
    private val onPicked: () -> Unit,
    private val manage: MutableState<Boolean>,
    private val editing: MutableState<Profile?>
) : () -> Unit {
    override fun invoke() {
        // In manage mode a press opens the profile for editing instead of selecting it.
        if (manage.value) {
            editing.value = profile
        } else {
            // The active profile is set before onPicked is called. Manage mode never touches the
            // repository.
            repository.setActiveProfile(profile.id)
            onPicked()
        }
    }
}
