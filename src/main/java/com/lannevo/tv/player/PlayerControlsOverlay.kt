/*
 * Draws the player's on-screen controls over the video and turns D-pad and click input into player
 * actions. Every piece of state is owned by the caller and passed in, so this function only reads
 * it or writes to it. Each button press also calls pokeControls. The layout splits into live and
 * VOD branches that share a top bar. Live shows channel switching and now/next EPG data, while VOD
 * shows seeking, a slider, a D-pad scrub preview held in scrubMs, and a skip-intro or next-episode
 * row. It writes timelineFocused, topBarFocused, playButtonFocused and hasActionRow back into the
 * shared state, so the caller can see where focus is and which focus targets exist.
 */
package com.lannevo.tv.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Forward30
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.EpgEntry
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.ProgressBar
import com.lannevo.tv.ui.components.playerGlass
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.screens.epochToTime
import com.lannevo.tv.ui.theme.LannevoColors

/** The controls overlay: top bar, center playback row, and bottom seek bar
 *  (VOD) or now/next (live). Scoped to the controls' AnimatedVisibility; the
 *  shared player state lives in PlayerScreen and is passed in. */
@Composable
internal fun AnimatedVisibilityScope.PlayerControlsOverlay(
    isLive: Boolean, req: MutableState<PlayRequest>, epg: State<Map<Int, List<EpgEntry>>>, now: Long, tracks: MutableState<Tracks>,
    showTracks: MutableState<Boolean>, lastInteraction: MutableLongState, controlsVisible: MutableState<Boolean>,
    showEpgInfo: MutableState<Boolean>, showChannels: MutableState<Boolean>, error: MutableState<String?>, channels: List<LiveChannel>, player: ExoPlayer,
    onRequestChanged: (PlayRequest) -> Unit, repo: Repository, playFocus: FocusRequester, triedAltFormat: MutableState<Boolean>,
    ended: MutableState<Boolean>, isBuffering: MutableState<Boolean>, liveFormat: MutableState<String?>,
    nextCancelled: MutableState<Boolean>, playButtonFocused: MutableState<Boolean>, isPlaying: MutableState<Boolean>,
    scrubSteps: LongArray, timelineFocus: FocusRequester, scrubMs: MutableState<Long?>,
    duration: MutableLongState, position: MutableLongState, scrubStepIndex: MutableIntState, timelineFocused: MutableState<Boolean>,
    actionsFocus: FocusRequester, hasActionRow: MutableState<Boolean>, topBarFocused: MutableState<Boolean>, onClose: () -> Unit,
) {
    // The root Box fills the screen so each child can pin itself to the top, centre or bottom with
    // align.
    Box(Modifier.fillMaxSize()) {
        // Scrims to lift the controls off the video.
        Box(Modifier.fillMaxWidth().height(110.dp)
            .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.45f), Color.Transparent)))
            .align(Alignment.TopCenter))
        // The bottom scrim is taller and darker than the top one (150 dp at 0.55 alpha against 110
        // dp at 0.45), because the bottom panel holds more text.
        Box(Modifier.fillMaxWidth().height(150.dp)
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f))))
            .align(Alignment.BottomCenter))

        // ── Top bar ──
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
                .align(Alignment.TopStart)
                .onFocusChanged { topBarFocused.value = it.hasFocus }
                .focusGroup()
                .playerGlass(RoundedCornerShape(22.dp))
                .padding(horizontal = 6.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back only calls onClose; closing the player is left to the caller.
            IconButton(onClick = onClose, Modifier.tvFocus(CircleShape, 1f)) { ButtonContent(Icons.AutoMirrored.Filled.ArrowBack, "Retour") }
            // Weight 1 lets the title column take all width left between the back button and the
            // trailing icons, so long titles ellipsize instead of pushing the icons off the bar.
            Column(Modifier.weight(1f).padding(horizontal = 6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The red EN DIRECT badge and its spacer appear only for live playback, ahead
                    // of the title.
                    if (isLive) {
                        Text("EN DIRECT", Modifier.background(LannevoColors.live, RoundedCornerShape(3.dp)).padding(horizontal = 5.dp, vertical = 1.dp),
                            color = LannevoColors.onAccent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.width(8.dp))
                    }
                    // The title always comes from the current request, so it updates as soon as
                    // req changes, for example after a channel switch.
                    Text(req.value.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
                }
                // Live: the programme airing now. VOD: the request's subtitle.
                val nowProgramme = if (isLive) epg.value[req.value.id]?.firstOrNull { now < it.end && it.start <= now } else null
                // The second line is the title of the programme airing now on live, or the request
                // subtitle on VOD; with no current EPG entry it is null and the line is skipped.
                val context = if (isLive) nowProgramme?.title else req.value.subtitle
                if (!context.isNullOrBlank()) Text(context, color = LannevoColors.textMuted, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
            // VOD always shows the track button. Live shows it only when the player reports at
            // least one audio or text track group, so a live stream with video only gets no
            // button.
            val hasTracks = !isLive || tracks.value.groups.any { it.type == C.TRACK_TYPE_AUDIO || it.type == C.TRACK_TYPE_TEXT }
            // Opening the track picker leaves the controls state alone and only calls
            // pokeControls, so the overlay stays up behind the picker.
            if (hasTracks) IconButton(onClick = { showTracks.value = true; pokeControls(lastInteraction, controlsVisible) }, Modifier.tvFocus(CircleShape, 1f)) {
                ButtonContent(Icons.Filled.ClosedCaption, "Audio / Sous-titres")
            }
            // controlsVisible is set false both before and after pokeControls, so whatever
            // pokeControls does to it, the overlay ends hidden while the EPG info panel opens.
            if (isLive) IconButton(onClick = { showEpgInfo.value = true; controlsVisible.value = false; pokeControls(lastInteraction, controlsVisible); controlsVisible.value = false }, Modifier.tvFocus(CircleShape, 1f)) {
                ButtonContent(Icons.Filled.Info, "Infos")
            }
            // The channel list button is live-only and opens the list while the controls stay
            // shown.
            if (isLive) IconButton(onClick = { showChannels.value = true; pokeControls(lastInteraction, controlsVisible) }, Modifier.tvFocus(CircleShape, 1f)) {
                ButtonContent(Icons.AutoMirrored.Filled.QueueMusic, "Chaînes")
            }
        }

        // ── Center row: previous/next channel, play/pause, skip back/forward ──
        // Hidden on a play error.
        if (error.value == null) Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(36.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            // On live the left button calls switchChannel with direction -1 and passes it all the
            // load-related state, so the switch can reset errors, buffering and format fallback.
            // On VOD it rewinds with seekBack.
            if (isLive) IconButton({ switchChannel(channels, req, triedAltFormat, player, onRequestChanged, repo, error, ended, isBuffering, liveFormat, nextCancelled, lastInteraction, controlsVisible, -1); pokeControls(lastInteraction, controlsVisible) }, Modifier.tvFocus(CircleShape).size(52.dp)) { ButtonContent(Icons.Filled.SkipPrevious, "Chaîne précédente") }
            else IconButton({ player.seekBack(); pokeControls(lastInteraction, controlsVisible) }, Modifier.tvFocus(CircleShape).size(52.dp)) { ButtonContent(Icons.Filled.Replay10, "Reculer") }
            // Play/pause, the focus anchor of the overlay (playFocus).
            IconButton({ togglePlay(player, ended); pokeControls(lastInteraction, controlsVisible) },
                Modifier.focusRequester(playFocus)
                    .onFocusChanged { playButtonFocused.value = it.isFocused }
                    .tvFocus(CircleShape, 1.08f).size(72.dp).background(Color.White.copy(alpha = 0.15f), CircleShape)) {
                // PlayPauseIcon(isPlaying) returns a composable that is invoked at once, so the
                // icon follows the shared isPlaying state rather than querying the player.
                PlayPauseIcon(isPlaying)()
            }
            // This mirrors the left button: direction 1 moves to the next channel on live, and
            // seekForward is used on VOD.
            if (isLive) IconButton({ switchChannel(channels, req, triedAltFormat, player, onRequestChanged, repo, error, ended, isBuffering, liveFormat, nextCancelled, lastInteraction, controlsVisible, 1); pokeControls(lastInteraction, controlsVisible) }, Modifier.tvFocus(CircleShape).size(52.dp)) { ButtonContent(Icons.Filled.SkipNext, "Chaîne suivante") }
            else IconButton({ player.seekForward(); pokeControls(lastInteraction, controlsVisible) }, Modifier.tvFocus(CircleShape).size(52.dp)) { ButtonContent(Icons.Filled.Forward30, "Avancer") }
        }

        // ── Bottom: progress + now/next (live) or seek bar (VOD) ──
        Column(
            modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(horizontal = 16.dp, vertical = 14.dp)
                .playerGlass(RoundedCornerShape(18.dp))
                .padding(horizontal = 18.dp, vertical = 12.dp),
        ) {
            // The live bottom panel reads the EPG list for the current channel id; if no entry is
            // airing now, the panel is left empty.
            if (isLive) {
                val list = epg.value[req.value.id]
                // The current entry is the first one in list order with start <= now < end; for
                // example, an entry from 20:00 to 21:00 matches at 20:30 but not at 21:00 exactly.
                val cur = list?.firstOrNull { now < it.end && it.start <= now }
                // The next entry is the first in list order that starts at or after the current
                // entry's end. If the channel has a gap, such as 21:00 to 21:15, the entry at
                // 21:15 is shown.
                val next = list?.firstOrNull { it.start >= (cur?.end ?: now) }
                if (cur != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${epochToTime(cur.start)} – ${epochToTime(cur.end)}", color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium)
                        Spacer(Modifier.width(10.dp))
                        Text(cur.title, Modifier.weight(1f), color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                    }
                    Spacer(Modifier.height(8.dp))
                    // The thin bar is filled by cur.progressAt(now) and is clipped to round ends.
                    ProgressBar(cur.progressAt(now), Modifier.clip(CircleShape), height = 4.dp,
                        trackColor = Color.White.copy(alpha = 0.25f))
                    if (next != null) {
                        Spacer(Modifier.height(6.dp))
                        // The "up next" line appears only when both a current entry and a next
                        // entry exist.
                        Text("À suivre  ${epochToTime(next.start)}  ·  ${next.title}", color = LannevoColors.textMuted,
                            maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    }
                }
            } else {
                // Seek bar: dragging the slider previews and seeks on release;
                // scrubMs holds a pending D-pad preview position, if any.
                var isScrubbing by remember { mutableStateOf(false) }
                // pendingSeek stores the slider's last fraction (0 to 1) while dragging; it is
                // remembered so recompositions during the drag keep it.
                var pendingSeek by remember { mutableFloatStateOf(0f) }
                // A non-null target means a D-pad scrub preview is pending and has not yet been
                // confirmed with OK.
                val target = scrubMs.value
                // A drag takes priority over a D-pad preview, and both take priority over the live
                // position. For example, a drag at 0.25 of a 3,600,000 ms video shows 900,000 ms.
                val shownMs = when {
                    isScrubbing -> (pendingSeek * duration.longValue).toLong()
                    else -> target ?: position.longValue
                }
                // The hint shows the preview time and the current step size,
                // scrubSteps[scrubStepIndex], so the user can see how far each Left/Right press
                // moves.
                if (target != null) {
                    Text(
                        "Appuie sur OK pour reprendre à ${formatTime(shownMs)}  ·  pas de ${formatTime(scrubSteps[scrubStepIndex.intValue])}",
                        modifier = Modifier.padding(bottom = 6.dp),
                        color = LannevoColors.accent,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // The next episode is worked out once per request and is only recomputed when
                // req.value changes, not on every position tick.
                val episode = remember(req.value) { nextEpisodeOf(req.value) }
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .focusRequester(timelineFocus)
                        .onFocusChanged {
                            // timelineFocused drives the row highlight, the accent colour of the
                            // time label and the hint text in the action row.
                            timelineFocused.value = it.isFocused
                            // Leaving the timeline drops the pending preview.
                            if (!it.isFocused) scrubMs.value = null
                        }
                        .focusable()
                        .then(
                            if (timelineFocused.value) Modifier.background(
                                Color.White.copy(alpha = 0.08f), RoundedCornerShape(10.dp),
                            ) else Modifier,
                        )
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Highlighted while the timeline is focused or a preview is pending.
                    Text(
                        formatTime(shownMs),
                        color = if (target == null && !timelineFocused.value) Color.White else LannevoColors.accent,
                        fontWeight = if (target != null) FontWeight.Bold else null,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // These colours are built once and used both by the Slider and by the custom
                    // track lambda, so the two stay in step.
                    val sliderColors = SliderDefaults.colors(
                        thumbColor = LannevoColors.accent,
                        activeTrackColor = LannevoColors.accent,
                        inactiveTrackColor = Color.White.copy(alpha = 0.25f),
                    )
                    // A zero duration gives a fraction of 0 and avoids dividing by zero. Otherwise
                    // shownMs / duration is clamped, so 900,000 of 3,600,000 gives 0.25, and any
                    // position past the end shows as 1.
                    val sliderFraction = if (duration.longValue > 0) (shownMs.toFloat() / duration.longValue).coerceIn(0f, 1f) else 0f
                    // While dragging, each move only updates pendingSeek and the preview; the
                    // player seeks once on release, to pendingSeek × duration, and then
                    // isScrubbing clears so the label goes back to the player position.
                    Slider(
                        value = sliderFraction,
                        onValueChange = {
                            isScrubbing = true
                            pendingSeek = it
                            pokeControls(lastInteraction, controlsVisible)
                        },
                        onValueChangeFinished = {
                            player.seekTo((pendingSeek * duration.longValue).toLong())
                            isScrubbing = false
                        },
                        modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
                        colors = sliderColors,
                        steps = 0, // continuous
                        thumb = {
                            SliderThumb(timelineFocused)(it)
                        },
                        track = { sliderState -> SliderTrack(sliderColors)(sliderState) },
                    )
                    // The right-hand label is the total duration, formatted like the position
                    // label.
                    Text(formatTime(duration.longValue), color = Color.White, style = MaterialTheme.typography.labelMedium)
                }

                // Skip-intro during an episode's first 8 minutes; next-episode when there is one.
                val showSkipIntro = req.value.kind == PlayKind.EPISODE && position.longValue < 480_000
                // hasActionRow is written during composition. actionsFocus is attached only inside
                // this row, so the flag tells its readers whether that requester has a target.
                hasActionRow.value = showSkipIntro || episode != null

                // When hasActionRow is false, the spacer and row are left out entirely, so no
                // focus targets sit below the timeline.
                if (hasActionRow.value) {
                    Spacer(Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth().focusGroup(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The hint follows focus. On the timeline it explains Left/Right and OK;
                        // elsewhere it points the user down to the timeline and then to the pills.
                        Text(
                            text = if (timelineFocused.value) "Gauche/Droite : avancer · OK : reprendre ici"
                            else "Bas : timeline, puis ces boutons",
                            modifier = Modifier.weight(1f),
                            color = LannevoColors.textDim,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // Skip-intro jumps 85,000 ms from the player's live currentPosition,
                        // capped at the duration. For example, 30,000 becomes 115,000, but with a
                        // 100,000 ms duration it stops at 100,000.
                        if (showSkipIntro) {
                            ActionPill(
                                label = "Passer l'intro",
                                icon = Icons.Filled.Forward10,
                                modifier = Modifier.focusRequester(actionsFocus),
                                onClick = {
                                    player.seekTo((player.currentPosition + 85_000).coerceAtMost(duration.longValue))
                                    pokeControls(lastInteraction, controlsVisible)
                                },
                            )
                        }
                        if (episode != null) {
                            // Only one pill holds actionsFocus: skip-intro when it is shown,
                            // otherwise next-episode. This way the requester is never attached
                            // twice.
                            ActionPill(
                                label = "Épisode suivant",
                                icon = Icons.Filled.SkipNext,
                                modifier = if (showSkipIntro) Modifier else Modifier.focusRequester(actionsFocus),
                                onClick = {
                                    val seriesId = req.value.seriesId
                                    val parent = seriesId?.let { repo.cachedSeriesDetails(it) }
                                    if (parent != null) {
                                        // Next-episode loads only when the request has a seriesId
                                        // and the series details are already cached; in any other
                                        // case the click does nothing.
                                        load(player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat, nextCancelled, lastInteraction, controlsVisible, PlayRequest.episode(parent, episode))
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
