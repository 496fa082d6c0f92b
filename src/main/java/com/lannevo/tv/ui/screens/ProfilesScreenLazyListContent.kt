/*
 * Fills the profiles lazy list. ProfilesScreenLazyListContent holds every state holder and
 * callback, and each call with a scope forwards them to profilesScreenContent. That function reads
 * the profile list once and builds one ProfilesItemContent shared by all rows. It then emits one
 * row per profile, keyed by its id, and appends the add tile.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Profile
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

// Builds the content of the profiles list.
class ProfilesScreenLazyListContent(
    private val items: State<List<Profile>>,
    private val avatarSize: Dp,
    private val focusRequester: FocusRequester,
    private val repository: Repository,
    private val onPicked: () -> Unit,
    private val profiles: State<List<Profile>>,
    private val manage: MutableState<Boolean>,
    private val editing: MutableState<Profile?>,
    private val showDialog: MutableState<Boolean>,
    private val firstFocused: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Implementing (LazyListScope) -> Unit lets an instance stand in for a LazyListScope.()
     * -> Unit content lambda.
     */
    override fun invoke(scope: LazyListScope) {
        // Each invocation reads items again, so the rows match the list as it stood when the scope
        // was built.
        profilesScreenContent(
            items = items,
            avatarSize = avatarSize,
            focusRequester = focusRequester,
            repository = repository,
            onPicked = onPicked,
            profiles = profiles,
            manage = manage,
            editing = editing,
            showDialog = showDialog,
            firstFocused = firstFocused,
            scope = scope
        )
    }
}

/**
 * Une carte par profil (ProfilesItemContent, de la taille avatarSize), puis la tuile « + » qui
 * ouvre le dialogue de création tant qu'il y a moins de 6 profils. Les cartes appellent onPicked
 * après le choix d'un profil.
 */
internal fun profilesScreenContent(
    items: State<List<Profile>>, avatarSize: Dp, focusRequester: FocusRequester, repository: Repository,
    onPicked: () -> Unit, profiles: State<List<Profile>>, manage: MutableState<Boolean>,
    editing: MutableState<Profile?>, showDialog: MutableState<Boolean>, firstFocused: MutableState<Boolean>,
    scope: LazyListScope,
) {
    // The list is read once so the count, the keys and the card all use the same snapshot. Row
    // lambdas that run later still index into this list.
    val list = items.value
    // The getter reads the repository's active id on each access, so the card sees the current
    // value rather than the one at build time.
    val activeId = object : State<String?> { override val value get() = repository.activeProfileId.value }
    val card = ProfilesItemContent(list, avatarSize, focusRequester, repository, onPicked, activeId, profiles, firstFocused, editing, manage)
    // Lazy lists reject duplicate keys, so two profiles sharing an id would fail here.
    scope.items(list.size, key = { list[it].id }) { card(this, it) }
    // With 5 profiles the list shows 5 cards plus the tile, and with 6 it shows only the cards.
    // The key "add" stays distinct only while no profile id equals it.
    if (list.size < 6) scope.item(key = "add") {
        // A press only sets showDialog to true and leaves editing untouched.
        Box(
            Modifier.padding(12.dp).tvFocus(CircleShape, 1.08f).size(avatarSize).clip(CircleShape)
                .border(2.dp, LannevoColors.outline, CircleShape).clickable { showDialog.value = true },
            contentAlignment = Alignment.Center,
        ) { Text("+", color = LannevoColors.text) }
    }
}
