package com.lannevo.tv.player

import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.SurfaceView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.EpgEntry
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.ui.components.playerGlass
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.screens.epochToTime
import com.lannevo.tv.ui.screens.rememberNowSeconds
import com.lannevo.tv.ui.theme.LannevoColors
import java.util.Locale
import kotlinx.coroutines.delay

/** Pas de la prévisualisation à la télécommande : 10 s, 30 s, 1 min, 5 min. */
private val scrubSteps = longArrayOf(10_000, 30_000, 60_000, 300_000)
private const val CONTROLS_HIDE_MS = 5_000L
private const val NEXT_EPISODE_COUNTDOWN_MS = 10_000L

/**
 * Le lecteur : un ExoPlayer par écran, libéré à la sortie, et l'état que les pièces du dossier
 * (PlayerControlsOverlay, NextEpisodeCard, ChannelDrawerItem, PlayerListener, PlayerKeyHandler, ...)
 * lisent et écrivent. [onRequestChanged] apprend à l'hôte chaque nouvel élément lu.
 */
@Composable
fun PlayerScreen(request: PlayRequest, onClose: () -> Unit, onRequestChanged: (PlayRequest) -> Unit = {}) {
    val context = LocalContext.current
    val repo = LannevoApp.repo
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            trackSelectionParameters = trackSelectionParameters.buildUpon().setPreferredTextLanguage(repo.subLang.value).build()
        }
    }
    val req = remember { mutableStateOf(request) }
    val isLive = req.value.kind == PlayKind.LIVE
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val ended = remember { mutableStateOf(false) }
    val duration = remember { mutableLongStateOf(0L) }
    val position = remember { mutableLongStateOf(0L) }
    val tracks = remember { mutableStateOf(Tracks.EMPTY) }
    val cues = remember { mutableStateOf("") }
    val controlsVisible = remember { mutableStateOf(true) }
    val lastInteraction = remember { mutableLongStateOf(SystemClock.uptimeMillis()) }
    val showChannels = remember { mutableStateOf(false) }
    val showTracks = remember { mutableStateOf(false) }
    val showEpgInfo = remember { mutableStateOf(false) }
    val liveFormat = remember { mutableStateOf<String?>(repo.liveFormat()) }
    val triedAltFormat = remember { mutableStateOf(false) }
    val nextCancelled = remember { mutableStateOf(false) }
    val scrubMs = remember { mutableStateOf<Long?>(null) }
    val lastScrubAt = remember { mutableLongStateOf(0L) }
    val scrubStepIndex = remember { mutableIntStateOf(0) }
    val timelineFocused = remember { mutableStateOf(false) }
    val playButtonFocused = remember { mutableStateOf(false) }
    val hasActionRow = remember { mutableStateOf(false) }
    val topBarFocused = remember { mutableStateOf(false) }
    val swallowCenterUp = remember { mutableStateOf(false) }
    val focusPlayOnShow = remember { mutableStateOf(true) }
    val rootFocus = remember { FocusRequester() }
    val playFocus = remember { FocusRequester() }
    val timelineFocus = remember { FocusRequester() }
    val actionsFocus = remember { FocusRequester() }
    val channelFocus = remember { FocusRequester() }
    val nextFocus = remember { FocusRequester() }
    val errorFocus = remember { FocusRequester() }
    val epg = repo.epg.collectAsState()
    val catalog by repo.catalog.collectAsState()
    val autoplayNext by repo.autoplayNext.collectAsState()
    val now = rememberNowSeconds()
    // The drawer lists the channels of the request's category.
    val channels = remember(catalog, req.value.categoryId) {
        repo.currentCatalog?.live?.filter { it.categoryId == req.value.categoryId }.orEmpty()
    }

    DisposableEffect(player) {
        PlayerDisposableEffect(player, request, isPlaying, isBuffering, error, duration, ended, tracks, req, triedAltFormat,
            liveFormat, onRequestChanged, repo, nextCancelled, lastInteraction, controlsVisible)(this)
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(player, lifecycle) {
        val cueListener = object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) { cues.value = cueGroup.cues.mapNotNull { it.text }.joinToString("\n") }
        }
        // In the background the player pauses, and the place reached is saved.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) { saveWatch(repo, req.value, player); player.pause() }
        }
        player.addListener(cueListener)
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            saveWatch(repo, req.value, player)
            player.release()
        }
    }
    // Position for the seek bar; while playing, progress and history are saved every 10 s.
    LaunchedEffect(player) {
        var ticks = 0
        while (true) {
            position.longValue = player.currentPosition
            if (++ticks % 20 == 0 && player.isPlaying) saveWatch(repo, req.value, player)
            delay(500)
        }
    }
    // The controls hide after a few seconds without a key or touch, while playing.
    LaunchedEffect(controlsVisible.value, lastInteraction.longValue, isPlaying.value) {
        if (controlsVisible.value && isPlaying.value) {
            delay(CONTROLS_HIDE_MS)
            controlsVisible.value = false
        }
    }
    LaunchedEffect(controlsVisible.value) {
        runCatching {
            if (!controlsVisible.value) rootFocus.requestFocus()
            else if (focusPlayOnShow.value) { focusPlayOnShow.value = false; playFocus.requestFocus() }
        }
    }
    LaunchedEffect(error.value) { if (error.value != null) runCatching { errorFocus.requestFocus() } }
    if (isLive) channels.find { it.id == req.value.id }?.let { ch -> LaunchedEffect(ch.id, block = RequestEpgForChannel(repo, ch)) }

    // The next episode counts down at an episode's end, unless cancelled or autoplay is off.
    val nextEp = remember(req.value) { nextEpisodeOf(req.value) }
    val details = req.value.seriesId?.let { repo.cachedSeriesDetails(it) }
    val countdown = ended.value && nextEp != null && details != null && autoplayNext && !nextCancelled.value
    val remainingMs = remember { mutableLongStateOf(NEXT_EPISODE_COUNTDOWN_MS) }
    LaunchedEffect(countdown) {
        if (!countdown) return@LaunchedEffect
        remainingMs.longValue = NEXT_EPISODE_COUNTDOWN_MS
        runCatching { nextFocus.requestFocus() }
        while (remainingMs.longValue > 0) { delay(250); remainingMs.longValue -= 250 }
        EpisodeClickAction(details!!, nextEp!!, player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat,
            nextCancelled, lastInteraction, controlsVisible)()
    }

    val keyHandler = remember(channels) {
        PlayerKeyHandler(isLive, player, onClose, swallowCenterUp, controlsVisible, showChannels, showTracks, lastInteraction,
            showEpgInfo, focusPlayOnShow, ended, channels, req, triedAltFormat, onRequestChanged, repo, error, isBuffering,
            liveFormat, nextCancelled, scrubMs, timelineFocused, scrubSteps, lastScrubAt, scrubStepIndex, playButtonFocused,
            timelineFocus, hasActionRow, actionsFocus, playFocus)
    }
    Box(
        Modifier.fillMaxSize().background(Color.Black).testTag("player")
            .onPreviewKeyEvent(keyHandler)
            .focusRequester(rootFocus).focusable()
            .pointerInput(Unit) {
                detectTapGestures { if (controlsVisible.value) controlsVisible.value = false else pokeControls(lastInteraction, controlsVisible) }
            },
    ) {
        AndroidView({ SurfaceView(it).also { v -> player.setVideoSurfaceView(v) } }, Modifier.fillMaxSize())
        if (cues.value.isNotBlank()) Text(cues.value, Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp)
            .background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.White, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
        if (isBuffering.value && error.value == null) CircularProgressIndicator(Modifier.align(Alignment.Center), color = LannevoColors.accent)

        AnimatedVisibility(controlsVisible.value && error.value == null, enter = fadeIn(), exit = fadeOut()) {
            PlayerControlsOverlay(isLive, req, epg, now, tracks, showTracks, lastInteraction, controlsVisible, showEpgInfo,
                showChannels, error, channels, player, onRequestChanged, repo, playFocus, triedAltFormat, ended, isBuffering,
                liveFormat, nextCancelled, playButtonFocused, isPlaying, scrubSteps, timelineFocus, scrubMs, duration, position,
                scrubStepIndex, timelineFocused, actionsFocus, hasActionRow, topBarFocused, onClose)
        }
        error.value?.let { message ->
            Column(Modifier.align(Alignment.Center).playerGlass(RoundedCornerShape(18.dp)).padding(24.dp).width(420.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text(message, color = Color.White, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Button({ RetryPlaybackAction(req, error, player, onRequestChanged, repo, ended, isBuffering, liveFormat,
                        nextCancelled, lastInteraction, controlsVisible)() }, Modifier.focusRequester(errorFocus).tvFocus(MaterialTheme.shapes.small, 1.03f)) { Text("Réessayer") }
                    if (isLive) Button({ SwitchLiveFormatAction(liveFormat, triedAltFormat, player, onRequestChanged, repo, req, error, ended,
                        isBuffering, nextCancelled, lastInteraction, controlsVisible)() }, Modifier.tvFocus(MaterialTheme.shapes.small, 1.03f),
                    ) { FormatSwitchLabel(liveFormat)(this) }
                    Button(onClose, Modifier.tvFocus(MaterialTheme.shapes.small, 1.03f)) { Text("Retour") }
                }
            }
        }
        AnimatedVisibility(countdown, Modifier.align(Alignment.BottomEnd), enter = fadeIn(), exit = fadeOut()) {
            NextEpisodeCard(req, repo, remainingMs.longValue, nextEp, nextFocus, player, onRequestChanged, error, ended, isBuffering,
                liveFormat, nextCancelled, lastInteraction, controlsVisible)
        }
        AnimatedVisibility(showEpgInfo.value, Modifier.align(Alignment.BottomStart), enter = fadeIn(), exit = fadeOut()) {
            EpgInfoPanel(epg.value[req.value.id].orEmpty(), now, req.value.title)
        }
        AnimatedVisibility(showTracks.value, Modifier.align(Alignment.CenterEnd), enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
            TracksPanel(player, repo, tracks.value) { showTracks.value = false }
        }
        AnimatedVisibility(showChannels.value, Modifier.align(Alignment.CenterStart), enter = slideInHorizontally { -it }, exit = slideOutHorizontally { -it }) {
            val pick = { ch: LiveChannel ->
                showChannels.value = false
                triedAltFormat.value = false
                load(player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat, nextCancelled, lastInteraction,
                    controlsVisible, PlayRequest.live(ch))
            }
            val item = ChannelDrawerItem(channels, repo, epg.value, req.value.id, channelFocus, pick, now)
            val listState = rememberLazyListState(channels.indexOfFirst { it.id == req.value.id }.coerceAtLeast(0))
            LaunchedEffect(Unit) { runCatching { channelFocus.requestFocus() } }
            Column(Modifier.fillMaxHeight().width(400.dp).playerGlass(RoundedCornerShape(topEnd = 18.dp, bottomEnd = 18.dp))) {
                Text("Chaînes", Modifier.padding(16.dp), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                LazyColumn(state = listState) {
                    items(channels.size, ChannelDrawerItemKey({ it.id }, channels), ChannelDrawerItemContentType(ChannelDrawerNoContentType, channels)) { i ->
                        item(this, i)
                    }
                }
            }
        }
    }
}

/** Le programme en cours d'une chaîne et le suivant, avec leur résumé. */
@Composable
private fun EpgInfoPanel(entries: List<EpgEntry>, now: Long, channel: String) {
    val cur = entries.firstOrNull { now < it.end && it.start <= now }
    val next = entries.firstOrNull { it.start >= (cur?.end ?: now) }
    Column(Modifier.padding(24.dp).width(520.dp).playerGlass(RoundedCornerShape(18.dp)).padding(20.dp)) {
        Text(channel, color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium)
        if (cur == null) Text("Aucun programme disponible", color = Color.White, style = MaterialTheme.typography.titleSmall)
        for (e in listOfNotNull(cur, next)) {
            Spacer(Modifier.height(8.dp))
            Text("${epochToTime(e.start)} – ${epochToTime(e.end)}  ${e.title}", color = Color.White, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall)
            if (e.description.isNotBlank()) Text(e.description, color = LannevoColors.textMuted, maxLines = 4,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Choix de la piste audio et des sous-titres (dont les fichiers externes de la demande) ; la langue des sous-titres est retenue. */
@Composable
private fun TracksPanel(player: ExoPlayer, repo: Repository, tracks: Tracks, onDone: () -> Unit) {
    fun options(type: Int) = tracks.groups.filter { it.type == type }.flatMap { g ->
        (0 until g.length).filter { g.isTrackSupported(it) }.map { i ->
            val f = g.getTrackFormat(i)
            TrackOption(g, i, f.label ?: f.language?.let { Locale.forLanguageTag(it).displayName } ?: "Piste ${i + 1}", g.isTrackSelected(i))
        }
    }
    fun pick(type: Int, option: TrackOption?) {
        val params = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(type, option == null)
        if (option != null) params.setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.index))
        player.trackSelectionParameters = params.build()
        if (type == C.TRACK_TYPE_TEXT) repo.setSubLang(option?.let { it.group.getTrackFormat(it.index).language })
        onDone()
    }
    val text = options(C.TRACK_TYPE_TEXT)
    Column(Modifier.fillMaxHeight().width(340.dp).playerGlass(RoundedCornerShape(topStart = 18.dp, bottomStart = 18.dp)).padding(16.dp)) {
        Text("Audio", color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium)
        for (o in options(C.TRACK_TYPE_AUDIO)) TrackRow(o.label, o.selected) { pick(C.TRACK_TYPE_AUDIO, o) }
        Spacer(Modifier.height(12.dp))
        Text("Sous-titres", color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium)
        TrackRow("Désactivés", text.none { it.selected }) { pick(C.TRACK_TYPE_TEXT, null) }
        for (o in text) TrackRow(o.label, o.selected) { pick(C.TRACK_TYPE_TEXT, o) }
    }
}

@Composable
private fun TrackRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Text((if (selected) "✓  " else "     ") + label,
        Modifier.tvFocus(RoundedCornerShape(8.dp), 1f).clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 8.dp),
        color = if (selected) LannevoColors.accent else Color.White, style = MaterialTheme.typography.bodyMedium)
}

/** Icône blanche d'un bouton de l'overlay, [label] pour l'accessibilité. */
@Composable
internal fun ButtonContent(icon: ImageVector, label: String) {
    Icon(icon, contentDescription = label, modifier = Modifier.size(28.dp), tint = Color.White)
}

/** Bouton pilule de l'overlay (passer l'intro, épisode suivant). */
@Composable
internal fun ActionPill(label: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(
        modifier.tvFocus(RoundedCornerShape(50), 1.04f).playerGlass(RoundedCornerShape(50))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(18.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp))
        Text(label, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }
}

/** "m:ss", ou "h:mm:ss" dès une heure ; 900 000 ms donne "15:00". */
internal fun formatTime(ms: Long): String {
    val s = ms.coerceAtLeast(0) / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/** Montre les contrôles et note l'instant, qui repousse leur masquage. */
internal fun pokeControls(lastInteraction: MutableLongState, controlsVisible: MutableState<Boolean>) {
    lastInteraction.longValue = SystemClock.uptimeMillis()
    controlsVisible.value = true
}

/** Lecture / pause ; à la fin, reprend du début. */
internal fun togglePlay(player: ExoPlayer, ended: MutableState<Boolean>) {
    when {
        ended.value -> { ended.value = false; player.seekTo(0); player.play() }
        player.playWhenReady -> player.pause()
        else -> player.play()
    }
}

/** Le guide de la chaîne, demandé dès que sa ligne paraît dans le drawer. */
internal fun preloadChannel(repo: Repository, ch: LiveChannel) = repo.requestEpg(ch.id)

/** L'épisode qui suit [r] dans sa série (saisons dans l'ordre, puis numéros), si les détails sont en cache. */
internal fun nextEpisodeOf(r: PlayRequest): Episode? {
    if (r.kind != PlayKind.EPISODE) return null
    val details = r.seriesId?.let { LannevoApp.repo.cachedSeriesDetails(it) } ?: return null
    val all = details.episodes.toSortedMap().values.flatMap { eps -> eps.sortedBy { it.number } }
    val i = all.indexOfFirst { it.id == r.id }
    return if (i < 0) null else all.getOrNull(i + 1)
}

/**
 * Lit [r] : son URL Xtream (le direct au format courant), ses sous-titres externes, la reprise à
 * startMs pour un film ou un épisode. L'élément quitté garde sa place dans « Reprendre ».
 */
internal fun load(
    player: ExoPlayer, onRequestChanged: (PlayRequest) -> Unit, repo: Repository, req: MutableState<PlayRequest>,
    error: MutableState<String?>, ended: MutableState<Boolean>, isBuffering: MutableState<Boolean>,
    liveFormat: MutableState<String?>, nextCancelled: MutableState<Boolean>, lastInteraction: MutableLongState,
    controlsVisible: MutableState<Boolean>, r: PlayRequest,
) {
    if (r != req.value) saveWatch(repo, req.value, player)
    req.value = r
    onRequestChanged(r)
    error.value = null; ended.value = false; nextCancelled.value = false; isBuffering.value = true
    pokeControls(lastInteraction, controlsVisible)
    val api = repo.api.value ?: run { player.stop(); isBuffering.value = false; error.value = "Non connecté"; return }
    val url = when (r.kind) {
        PlayKind.LIVE -> api.liveUrl(r.id, liveFormat.value ?: repo.liveFormat())
        PlayKind.MOVIE -> api.movieUrl(r.id, r.ext)
        PlayKind.EPISODE -> api.episodeUrl(r.id, r.ext)
    }
    val subtitles = r.subtitles.map { s ->
        val mime = when (s.url.substringBefore('?').substringAfterLast('.').lowercase()) {
            "vtt" -> MimeTypes.TEXT_VTT
            "ass", "ssa" -> MimeTypes.TEXT_SSA
            else -> MimeTypes.APPLICATION_SUBRIP
        }
        MediaItem.SubtitleConfiguration.Builder(Uri.parse(s.url)).setMimeType(mime).setLanguage(s.language).setLabel(s.label).build()
    }
    player.setMediaItem(MediaItem.Builder().setUri(url).setSubtitleConfigurations(subtitles).build(), if (r.kind == PlayKind.LIVE) 0 else r.startMs)
    player.prepare()
    player.play()
}

/** Chaîne précédente ([delta] = -1) ou suivante (1) dans la liste, en boucle ; un nouvel essai de format lui est permis. */
internal fun switchChannel(
    channels: List<LiveChannel>, req: MutableState<PlayRequest>, triedAltFormat: MutableState<Boolean>, player: ExoPlayer,
    onRequestChanged: (PlayRequest) -> Unit, repo: Repository, error: MutableState<String?>, ended: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>, liveFormat: MutableState<String?>, nextCancelled: MutableState<Boolean>,
    lastInteraction: MutableLongState, controlsVisible: MutableState<Boolean>, delta: Int,
) {
    if (channels.isEmpty()) return
    val i = channels.indexOfFirst { it.id == req.value.id }
    val next = channels[if (i < 0) 0 else (i + delta).mod(channels.size)]
    triedAltFormat.value = false
    load(player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat, nextCancelled, lastInteraction, controlsVisible,
        PlayRequest.live(next))
}

/**
 * Enregistre où en est [r] dans « Reprendre » et l'historique, sous les clés que Context.play lit
 * ("movie:ID", "episode:ID" ; "live:ID" pour le direct, sans position). Rien tant que rien n'a été lu.
 */
internal fun saveWatch(repo: Repository, r: PlayRequest, player: ExoPlayer) {
    if (player.playbackState == Player.STATE_IDLE) return
    val live = r.kind == PlayKind.LIVE
    val durationMs = player.duration.coerceAtLeast(0L)
    if (!live && durationMs == 0L) return
    val key = when (r.kind) { PlayKind.MOVIE -> "movie:${r.id}"; PlayKind.EPISODE -> "episode:${r.id}"; PlayKind.LIVE -> "live:${r.id}" }
    val wp = WatchProgress(key, r.kind, r.id, r.title, r.subtitle, r.image, if (live) 0L else player.currentPosition,
        if (live) 0L else durationMs, System.currentTimeMillis(), r.seriesId, r.season, r.episodeNum, r.ext)
    repo.saveProgress(wp)
    repo.addHistory(wp)
}

/** Écoute le lecteur et lance la demande de départ ; l'écouteur est retiré à la sortie. */
internal fun playerDisposableEffect(
    player: ExoPlayer, request: PlayRequest, isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>, error: MutableState<String?>,
    durationMs: MutableLongState, ended: MutableState<Boolean>, tracks: MutableState<Tracks>, req: MutableState<PlayRequest>, triedAltFormat: MutableState<Boolean>,
    liveFormat: MutableState<String?>, onRequestChanged: (PlayRequest) -> Unit, repo: Repository, nextCancelled: MutableState<Boolean>,
    lastInteraction: MutableLongState, controlsVisible: MutableState<Boolean>, scope: DisposableEffectScope,
): DisposableEffectResult {
    val listener = PlayerListener(isPlaying, player, isBuffering, error, durationMs, ended, tracks,
        req, triedAltFormat, liveFormat, onRequestChanged, repo, nextCancelled,
        lastInteraction, controlsVisible)
    player.addListener(listener)
    load(player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat,
        nextCancelled, lastInteraction, controlsVisible, request)
    return PlayerListenerDisposer(player, listener)
}

/** Lance l'épisode choisi de la série. */
internal fun playerScreenEpisodeClick(
    details: SeriesDetails, episode: Episode, player: ExoPlayer, onRequestChanged: (PlayRequest) -> Unit, repo: Repository,
    req: MutableState<PlayRequest>, error: MutableState<String?>, ended: MutableState<Boolean>, isBuffering: MutableState<Boolean>, liveFormat: MutableState<String?>,
    nextCancelled: MutableState<Boolean>, lastInteraction: MutableLongState, controlsVisible: MutableState<Boolean>,
) = load(player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat,
    nextCancelled, lastInteraction, controlsVisible, PlayRequest.episode(details, episode))

/** Bouton FormatSwitchLabel : rejoue le direct dans l'autre format (m3u8 ↔ ts). */
internal fun switchLiveFormat(
    liveFormat: MutableState<String?>, triedAltFormat: MutableState<Boolean>, player: ExoPlayer, onRequestChanged: (PlayRequest) -> Unit, repo: Repository,
    req: MutableState<PlayRequest>, error: MutableState<String?>, ended: MutableState<Boolean>, isBuffering: MutableState<Boolean>, nextCancelled: MutableState<Boolean>,
    lastInteraction: MutableLongState, controlsVisible: MutableState<Boolean>,
) {
    liveFormat.value = if (liveFormat.value == "m3u8") "ts" else "m3u8"
    triedAltFormat.value = true
    load(player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat,
        nextCancelled, lastInteraction, controlsVisible, req.value)
}

/** Bouton « Réessayer » : rejoue la demande en cours. */
internal fun retryPlayback(
    req: MutableState<PlayRequest>, error: MutableState<String?>, player: ExoPlayer, onRequestChanged: (PlayRequest) -> Unit, repo: Repository,
    ended: MutableState<Boolean>, isBuffering: MutableState<Boolean>, liveFormat: MutableState<String?>, nextCancelled: MutableState<Boolean>,
    lastInteraction: MutableLongState, controlsVisible: MutableState<Boolean>,
) = load(player, onRequestChanged, repo, req, error, ended, isBuffering, liveFormat,
    nextCancelled, lastInteraction, controlsVisible, req.value)

/**
 * Touches de la télécommande. Retour ferme d'abord le panneau ouvert ; contrôles cachés, une touche
 * les montre (haut/bas changent de chaîne en direct) ; sur la timeline, gauche/droite prévisualisent
 * un saut dont le pas grandit aux appuis rapprochés, et OK y saute.
 */
internal fun playerScreenHandleKey(
    isLive: Boolean, player: ExoPlayer, onClose: () -> Unit, swallowCenterUpState: MutableState<Boolean>,
    controlsVisibleState: MutableState<Boolean>, showChannelsState: MutableState<Boolean>, showTracksState: MutableState<Boolean>,
    lastInteractionState: MutableLongState, showEpgInfoState: MutableState<Boolean>, focusPlayOnShowState: MutableState<Boolean>,
    endedState: MutableState<Boolean>, channels: List<LiveChannel>, reqState: MutableState<PlayRequest>,
    triedAltFormatState: MutableState<Boolean>, onRequestChanged: (PlayRequest) -> Unit, repo: Repository,
    errorState: MutableState<String?>, isBufferingState: MutableState<Boolean>, liveFormatState: MutableState<String?>,
    nextCancelledState: MutableState<Boolean>, scrubMsState: MutableState<Long?>, timelineFocusedState: MutableState<Boolean>,
    scrubSteps: LongArray, lastScrubAtState: MutableLongState, scrubStepIndexState: MutableIntState,
    playButtonFocusedState: MutableState<Boolean>, timelineFocus: FocusRequester, hasActionRowState: MutableState<Boolean>,
    actionsFocus: FocusRequester, playFocus: FocusRequester, event: KeyEvent,
): Boolean {
    val code = event.keyCode
    val center = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER
    if (event.action == KeyEvent.ACTION_UP) {
        // The release of an OK press already used on the way down must not click the focused button.
        if (center && swallowCenterUpState.value) { swallowCenterUpState.value = false; return true }
        return false
    }
    if (event.action != KeyEvent.ACTION_DOWN) return false
    val poke = { pokeControls(lastInteractionState, controlsVisibleState) }
    val switch = { delta: Int ->
        switchChannel(channels, reqState, triedAltFormatState, player, onRequestChanged, repo, errorState, endedState, isBufferingState,
            liveFormatState, nextCancelledState, lastInteractionState, controlsVisibleState, delta)
    }
    when (code) {
        KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
            when {
                showTracksState.value -> showTracksState.value = false
                showChannelsState.value -> showChannelsState.value = false
                showEpgInfoState.value -> showEpgInfoState.value = false
                scrubMsState.value != null -> scrubMsState.value = null
                else -> onClose()
            }
            return true
        }
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> { togglePlay(player, endedState); poke(); return true }
        KeyEvent.KEYCODE_MEDIA_PLAY -> { player.play(); poke(); return true }
        KeyEvent.KEYCODE_MEDIA_PAUSE -> { player.pause(); poke(); return true }
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> if (!isLive) { player.seekForward(); poke(); return true }
        KeyEvent.KEYCODE_MEDIA_REWIND -> if (!isLive) { player.seekBack(); poke(); return true }
        KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> if (isLive) {
            switch(if (code == KeyEvent.KEYCODE_CHANNEL_UP) 1 else -1); return true
        }
    }
    // An open panel keeps the arrows and OK for its own list.
    if (showChannelsState.value || showTracksState.value || showEpgInfoState.value) return false
    val up = code == KeyEvent.KEYCODE_DPAD_UP
    val down = code == KeyEvent.KEYCODE_DPAD_DOWN
    val side = code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT
    if (!up && !down && !side && !center) return false
    if (!controlsVisibleState.value) {
        if (isLive && (up || down)) { switch(if (up) -1 else 1); return true }
        focusPlayOnShowState.value = true
        if (center) swallowCenterUpState.value = true
        poke()
        return true
    }
    poke()
    val target = scrubMsState.value
    when {
        center && target != null -> {
            player.seekTo(target); scrubMsState.value = null; swallowCenterUpState.value = true
        }
        timelineFocusedState.value && side -> {
            val now = SystemClock.uptimeMillis()
            // A new preview starts at the smallest step; presses less than 600 ms apart climb to the next.
            val quick = target != null && now - lastScrubAtState.longValue < 600
            val i = if (quick) (scrubStepIndexState.intValue + 1).coerceAtMost(scrubSteps.lastIndex) else 0
            scrubStepIndexState.intValue = i
            lastScrubAtState.longValue = now
            val step = if (code == KeyEvent.KEYCODE_DPAD_RIGHT) scrubSteps[i] else -scrubSteps[i]
            scrubMsState.value = ((target ?: player.currentPosition) + step).coerceIn(0L, player.duration.coerceAtLeast(0L))
        }
        timelineFocusedState.value && down && hasActionRowState.value -> actionsFocus.requestFocus()
        timelineFocusedState.value && up -> playFocus.requestFocus()
        playButtonFocusedState.value && down && !isLive -> timelineFocus.requestFocus()
        else -> return false
    }
    return true
}
