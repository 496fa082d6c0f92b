/*
 * Shows the profile picker: a centered row of gradient avatars, an add tile, a manage toggle and
 * an optional back button, plus one dialog used both to create and to edit or delete a profile.
 * ProfilesScreen reads the profile list and active id from LannevoApp.repo as lifecycle-aware
 * state and writes changes back through setActiveProfile, addProfile, updateProfile and
 * deleteProfile. ProfileAvatar draws both the row's avatars and the dialog's live preview, and it
 * and the dialog's swatches both index ProfilePalette, so a profile's color is a palette index.
 * ProfileDialog keeps its own name, color and delete-confirmation state and reports the outcome
 * through a single onConfirm callback carrying a delete flag.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Profile
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.AmbientBackground
import com.lannevo.tv.ui.components.BrandMark
import com.lannevo.tv.ui.components.requestFocusRetry
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Dégradés des profils (avatar et choix de couleur dans le dialogue). */
val ProfilePalette: List<Pair<Color, Color>> = listOf(
    LannevoColors.accent to Color(0xFFD98C93),
    LannevoColors.lavender to Color(0xFF9F8AD9),
    LannevoColors.mint to Color(0xFF7FC39A),
    LannevoColors.sky to Color(0xFF6FAEDC),
    LannevoColors.gold to Color(0xFFE2B96A),
    Color(0xFFF6A5A0) to Color(0xFFD9756F),
)

/** Avatar = disque au dégradé de la couleur du profil, initiale au centre. */
@Composable
fun ProfileAvatar(profile: Profile?, size: Dp, modifier: Modifier = Modifier, fontSize: TextUnit = (size.value * 0.42f).sp) {
    // floorMod wraps any stored index, negatives included, into the palette range: with six
    // entries, 7 gives 1 and -1 gives 5, and a null profile falls back to entry 0.
    val base = ProfilePalette[Math.floorMod(profile?.color ?: 0, ProfilePalette.size)]
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(Brush.linearGradient(listOf(base.first, base.second))),
        contentAlignment = Alignment.Center,
    ) {
        // The initial is the first character after trimming, upper-cased, so "  émilie" shows "É";
        // a null profile or an empty or blank name shows "?".
        Text(
            text = (profile?.name?.trim()?.firstOrNull()?.uppercaseChar() ?: '?').toString(),
            fontSize = fontSize,
            fontWeight = FontWeight.Black,
            color = Color.White,
        )
    }
}

/**
 * Écran « Qui regarde ? ».
 * Appui court = choisir (ou ajouter) ; appui long = modifier (renommer/couleur/supprimer).
 */
@Composable
fun ProfilesScreen(onPicked: () -> Unit, onBack: (() -> Unit)?) {
    // Both flows are collected with the lifecycle, so the row recomposes whenever the repository's
    // profile list or active id changes.
    val repo = LannevoApp.repo
    val profiles by repo.profiles.collectAsStateWithLifecycle()
    val activeId by repo.activeProfileId.collectAsStateWithLifecycle()
    val isTv = LocalIsTv.current
    val scope = rememberCoroutineScope()

    // Profil en cours d'édition (dialogue), et formulaire de création.
    var editing by remember { mutableStateOf<Profile?>(null) }
    var showNew by remember { mutableStateOf(false) }

    // Mode « Gérer les profils », basculé par le bouton dédié.
    var manage by remember { mutableStateOf(false) }

    // Focus initial TV sur le premier profil.
    val firstFocus = remember { FocusRequester() }
    // Set to true by the first avatar's focus listener and never reset here, so it records that
    // initial focus has landed at least once.
    var firstFocused by remember { mutableStateOf(false) }
    // Keyed on the profile count, so the effect restarts when a profile is added or removed; on
    // phones or with an empty list it does nothing, since there is no first avatar to hold the
    // requester.
    LaunchedEffect(profiles.size) {
        if (!isTv || profiles.isEmpty()) return@LaunchedEffect
        delay(150)
        // The lambda hands requestFocusRetry a check that turns true once the first avatar has
        // reported focus.
        requestFocusRetry(firstFocus) { firstFocused }
    }

    // The ambient background sits in its own full-size box, outside the scrolling column, so
    // scrolling moves only the content.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AmbientBackground()
    }
    // Colonne défilante : en-tête, profils, boutons et aide.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(if (isTv) 40.dp else 24.dp))
        BrandMark(true, 40.dp)
        Spacer(Modifier.height(10.dp))
        // The header follows the manage flag, as does the toggle button's label below.
        Text(if (manage) "Gérer les profils" else "Qui regarde ?", color = LannevoColors.text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
        Spacer(Modifier.height(if (isTv) 44.dp else 28.dp))

        // Rangée centrée des profils, défilable horizontalement.
        val avatarSize = if (isTv) 128.dp else 96.dp
        // spacedBy with CenterHorizontally centers the row while it is narrower than the screen
        // and lets it scroll once it is wider.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
        ) {
            // Keying items by profile id keeps each avatar's composition and focus state attached
            // to the same profile when the list changes.
            items(profiles, key = { it.id }) { p ->
                val selected = p.id == activeId
                Column(
                    modifier = Modifier.width(avatarSize + 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Inside items the list is non-empty, so first() cannot fail; only the first
                    // profile's box carries the shared FocusRequester and the listener that sets
                    // firstFocused.
                    Box(
                        modifier = (
                            if (p.id == profiles.first().id) {
                                Modifier
                                    .focusRequester(firstFocus)
                                    .onFocusChanged { if (it.isFocused) firstFocused = true }
                            } else Modifier
                            )
                            .tvFocus(CircleShape, 1.08f)
                            .combinedClickable(
                                onClick = {
                                    // Mode gestion : ouvrir le dialogue d'édition. Sinon :
                                    // choisir ce profil.
                                    if (manage) editing = p
                                    else {
                                        // The active profile is set before onPicked runs, so
                                        // whatever the caller shows next already sees the new
                                        // choice.
                                        repo.setActiveProfile(p.id)
                                        onPicked()
                                    }
                                },
                                onLongClick = { editing = p },
                            ),
                    ) {
                        // A long press opens the editor in both modes; a short press opens it only
                        // while manage is on.
                        ProfileAvatar(p, avatarSize)
                    }
                    Spacer(Modifier.height(10.dp))
                    // The active profile is marked with a check mark and bold weight; names longer
                    // than the column width are cut with an ellipsis.
                    Text(
                        if (selected) "✓ ${p.name}" else p.name,
                        color = LannevoColors.text,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // Ajouter un profil (jusqu'à 6).
            if (profiles.size < 6) {
                // The add tile appears only while fewer than six profiles exist: with five it is
                // shown, with six it is dropped from the row.
                item(key = "add") {
                    Column(
                        modifier = Modifier.width(avatarSize + 18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Clicking only raises showNew; the creation dialog itself is composed
                        // after the column.
                        Box(
                            modifier = Modifier
                                .tvFocus(CircleShape, 1.08f)
                                .size(avatarSize)
                                .clip(CircleShape)
                                .border(2.dp, LannevoColors.outline, CircleShape)
                                .background(Color.White.copy(alpha = 0.06f))
                                .clickable { showNew = true },
                            contentAlignment = Alignment.Center,
                        ) { Text("+", fontSize = (avatarSize.value * 0.5f).sp, color = LannevoColors.text) }
                        Spacer(Modifier.height(10.dp))
                        Text("Ajouter", color = LannevoColors.textDim, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
                    }
                }
            }
        }

        Spacer(Modifier.height(if (isTv) 44.dp else 28.dp))
        // Bouton « Gérer » (bascule le mode) + retour éventuel.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Toggling manage changes the header, this label and what a short press on an avatar
            // does.
            Box(
                modifier = Modifier
                    .tvFocus(RoundedCornerShape(8.dp), 1.03f)
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, LannevoColors.outline, RoundedCornerShape(8.dp))
                    .clickable { manage = !manage }
                    .padding(horizontal = 22.dp, vertical = 10.dp),
            ) { Text(if (manage) "Terminé" else "Gérer les profils", color = LannevoColors.text, style = MaterialTheme.typography.labelLarge) }
            // The back button is composed only when the caller supplies onBack.
            if (onBack != null) {
                Box(
                    modifier = Modifier
                        .tvFocus(RoundedCornerShape(8.dp), 1.03f)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onBack)
                        .padding(horizontal = 22.dp, vertical = 10.dp),
                ) { Text("Retour", color = LannevoColors.textMuted, style = MaterialTheme.typography.labelLarge) }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The hint text differs between TV and touch, matching how a long press is made on each.
        Text(
            if (isTv) "Appui long sur OK (ou touche Menu) sur un profil pour le modifier." else "Appui long sur un profil pour le modifier.",
            color = LannevoColors.textDim,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // --------- Création d'un profil ---------
    if (showNew) {
        // A new profile starts with no initial values and cannot be deleted; addProfile is
        // launched in the screen's coroutine scope and the dialog closes at once, without waiting
        // for the save to finish.
        ProfileDialog(
            title = "Nouveau profil",
            initial = null,
            canDelete = false,
            onDismiss = { showNew = false },
            onConfirm = { name, color, _ ->
                scope.launch { repo.addProfile(name, color) }
                showNew = false
            },
        )
    }

    // --------- Appui long = modifier / supprimer ---------
    editing?.let { p ->
        ProfileDialog(
            title = "Modifier le profil",
            initial = p,
            canDelete = profiles.size > 1,
            onDismiss = { editing = null },
            onConfirm = { name, color, delete ->
                if (delete) repo.deleteProfile(p.id)
                else repo.updateProfile(p.id, name, color)
                editing = null
            },
        )
    }
}

/**
 * Dialogue de création / édition : nom + pastilles de couleur + (suppression si
 * autorisée). Les pastilles sont focusables (TV) et se règlent à la flèche.
 */
@Composable
private fun ProfileDialog(
    title: String,
    initial: Profile?,
    canDelete: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (name: String, color: Int, delete: Boolean) -> Unit,
) {
    // Fields are seeded from initial only when the dialog enters composition; because the dialog
    // leaves composition when it closes, each reopen seeds again.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    // Because % binds tighter than ?:, a new profile defaults to 1 % 6 = 1, the second palette
    // entry, while an edited profile keeps its stored index.
    var color by remember { mutableIntStateOf(initial?.color ?: 1 % ProfilePalette.size) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Focus initial sur le champ nom.
    val nameFocus = remember { FocusRequester() }
    // Runs once per dialog; the short delay leaves time for the text field to attach its
    // requester, and runCatching swallows the exception requestFocus throws if it has not.
    LaunchedEffect(Unit) {
        delay(120)
        runCatching { nameFocus.requestFocus() }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = LannevoColors.surfaceHigh.copy(alpha = 0.94f),
        title = { Text(title, color = LannevoColors.text) },
        text = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The preview is built from a throwaway Profile holding the typed name and
                    // chosen color, so the avatar updates live while typing or picking a swatch.
                    ProfileAvatar(Profile("x", name.ifBlank { "?" }, color), size = 56.dp)
                    Spacer(Modifier.width(14.dp))
                    // Edits that would push the name past 20 characters are rejected whole, so a
                    // 25-character paste leaves the previous text unchanged rather than cutting it
                    // down.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { if (it.length <= 20) name = it },
                        modifier = Modifier.focusRequester(nameFocus),
                        singleLine = true,
                        label = { Text("Nom") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = LannevoColors.text,
                            unfocusedTextColor = LannevoColors.text,
                            focusedBorderColor = LannevoColors.text,
                            unfocusedBorderColor = LannevoColors.outline,
                            focusedLabelColor = LannevoColors.textMuted,
                            unfocusedLabelColor = LannevoColors.textDim,
                            cursorColor = LannevoColors.accent,
                        ),
                    )
                }
                Spacer(Modifier.height(16.dp))
                Text("Couleur", color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each swatch's index is what gets stored as the color, so saved values stay
                    // within 0 to 5; the current one gets a white ring.
                    ProfilePalette.forEachIndexed { i, pair ->
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .tvFocus(CircleShape, 1.1f)
                                .clip(CircleShape)
                                .background(Brush.linearGradient(listOf(pair.first, pair.second)))
                                .then(if (i == color) Modifier.border(3.dp, Color.White, CircleShape) else Modifier)
                                .clickable { color = i },
                        )
                    }
                }
                // The warning appears only after the first press on Supprimer, together with that
                // button's label changing to Confirmer.
                if (confirmDelete) {
                    Spacer(Modifier.height(14.dp))
                    Text("Supprimer ce profil effacera ses favoris, reprises et historique.", color = LannevoColors.accent, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(name, color, false) }, modifier = Modifier.tvFocus(RoundedCornerShape(8.dp), 1.0f)) { Text("OK", color = LannevoColors.text) }
        },
        dismissButton = {
            Row {
                // Deletion takes two presses: the first only arms confirmDelete, the second calls
                // onConfirm with delete set to true; nothing in the dialog disarms it again.
                if (canDelete) {
                    TextButton(onClick = {
                        if (confirmDelete) onConfirm(name, color, true) else confirmDelete = true
                    }, modifier = Modifier.tvFocus(RoundedCornerShape(8.dp), 1.0f)) {
                        Text(if (confirmDelete) "Confirmer" else "Supprimer", color = LannevoColors.accent)
                    }
                }
                // Cancel closes through the same onDismiss as tapping outside the dialog, so no
                // change reaches the repository.
                TextButton(onClick = onDismiss, modifier = Modifier.tvFocus(RoundedCornerShape(8.dp), 1.0f)) { Text("Annuler", color = LannevoColors.textMuted) }
            }
        },
    )
}
