package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp

import com.lannevo.tv.data.Profile
import com.lannevo.tv.data.Repository

// Builds the content of the profiles list.
class ProfilesScreenLazyListContent(
    private val items: State<List<Profile>>,
    private val itemSpacing: Dp,
    private val focusRequester: FocusRequester,
    private val repository: Repository,
    private val onAddProfile: () -> Unit,
    private val profiles: State<List<Profile>>,
    private val manage: MutableState<Boolean>,
    private val editing: MutableState<Profile?>,
    private val showDialog: MutableState<Boolean>,
    private val firstFocused: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    /**
     * Implementing Function1<LazyListScope, Unit> lets an instance stand in for a LazyListScope.()
     * -> Unit content lambda.
     */
    override fun invoke(scope: LazyListScope) {
        // Every field is passed through unchanged. The State holders are read when the list is
        // built, not when this object is created.
        com.lannevo.tv.ui.screens.profilesScreenContent(
            items = items,
            itemSpacing = itemSpacing,
            focusRequester = focusRequester,
            repository = repository,
            onAddProfile = onAddProfile,
            profiles = profiles,
            manage = manage,
            editing = editing,
            showDialog = showDialog,
            firstFocused = firstFocused,
            scope = scope
        )
    }
}
