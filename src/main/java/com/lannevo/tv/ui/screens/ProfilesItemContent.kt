/*
 * Renders one card of the profile row: it reads the profile at the given index plus the shared
 * active id and profile list, then draws an avatar, an optional badge and the name inside a
 * focusable, pressable column. The card picked for initial focus takes the shared firstFocus
 * requester and mirrors its focus into firstFocused. Presses act through the helper lambdas below,
 * which write the shared manage and editing states and call the repository and onPicked passed in
 * by the caller.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Profile
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.clickAndLongPress
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * Each focus event overwrites the flag, so it reads true while this card holds focus and goes back
 * to false once focus leaves.
 */
private inline fun firstFocusChanged(
    focused: MutableState<Boolean>,
): (androidx.compose.ui.focus.FocusState) -> Unit =
    { state: androidx.compose.ui.focus.FocusState ->
        focused.value = state.isFocused
    }

/**
 * Only records which profile is being edited; the active profile is left unchanged.
 */
private inline fun editProfileAction(
    profile: Profile, editing: MutableState<Profile?>,
): () -> Unit = { editing.value = profile }

/**
 * onPicked is noinline because it is captured inside the returned lambda rather than called
 * inline.
 */
private inline fun pickProfileAction(
    profile: Profile,
    repo: Repository,
    noinline onPicked: () -> Unit,
    manage: MutableState<Boolean>,
    editing: MutableState<Profile?>,
): () -> Unit = {
    repo.setActiveProfile(profile.id)
    onPicked()
    manage.value = false
    editing.value = null
}

/**
 * Item content for the profile list in ProfilesScreen.
 */
class ProfilesItemContent(
    private val items: List<Profile>,
    private val avatarSize: Dp,
    private val firstFocus: FocusRequester,
    private val repo: Repository,
    private val onPicked: () -> Unit,
    private val activeId: State<String?>,
    private val profiles: State<List<Profile>>,
    private val firstFocused: MutableState<Boolean>,
    private val editing: MutableState<Profile?>,
    private val manage: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        // Reading these State values during composition makes this item recompose whenever the
        // active id or the profile list changes.
        val curActiveId = activeId.value
        val curProfiles = profiles.value
        val isActive = p.id == curActiveId
        // Example: with profiles [a, b, c] and active id "b", card b takes initial focus; with
        // active id null or an id not in the list, card a takes it.
        val isFirst = curProfiles.firstOrNull() == p
        // Initial focus goes to the active profile, or to the first card
        // when no listed profile is active.
        val shouldFocusInitially =
            isActive || (isFirst && curProfiles.none { it.id == curActiveId })

        val focusMod = if (shouldFocusInitially) {
            // The listener is remembered so the same lambda instance is reused across
            // recompositions of this card.
            Modifier
                .focusRequester(firstFocus)
                .onFocusChanged(remember { firstFocusChanged(firstFocused) })
        } else Modifier

        // The extra 24dp matches the 12dp padding on each side, so the avatar fills the inner
        // width; a 120dp avatar gives a 144dp card.
        val cardWidth = avatarSize + 24.dp
        Column(
            modifier = Modifier
                .width(cardWidth)
                .then(focusMod)
                .tvFocus(shape = RoundedCornerShape(16.dp), focusedScale = 1.06f)
                .clip(RoundedCornerShape(16.dp))
                .clickAndLongPress(
                    // A short press picks the profile, or edits it in manage mode. The profile is
                    // made active before onPicked runs. Manage mode and any open edit are then
                    // cleared.
                    onClick = remember(p, repo, onPicked, manage.value) {
                        // manage.value is a remember key, so switching mode rebuilds this handler;
                        // the long-press handler below edits the profile in either mode.
                        if (manage.value) editProfileAction(p, editing) else pickProfileAction(p, repo, onPicked, manage, editing)
                    },
                    onLongClick = remember(p) { editProfileAction(p, editing) },
                )
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // TopStart places the avatar; the badges align themselves to BottomEnd and so overlap
            // the avatar's lower right corner.
            Box(contentAlignment = Alignment.TopStart) {
                ProfileAvatar(
                    profile = p,
                    size = avatarSize,
                )

                // Manage mode takes precedence, so the edit badge replaces the active check mark
                // while managing.
                if (manage.value) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(34.dp)
                            .background(LannevoColors.text, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Edit,
                            contentDescription = null,
                            tint = Color.Black,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                } else if (isActive && curProfiles.size > 1) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(28.dp)
                            .background(LannevoColors.text, CircleShape)
                            .border(2.dp, LannevoColors.bg, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            tint = Color.Black,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // The name is held to one line and ellipsized when it is wider than the card's inner
            // width.
            Text(
                text = p.name,
                color = LannevoColors.text,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
