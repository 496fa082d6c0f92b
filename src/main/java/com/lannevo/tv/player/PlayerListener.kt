/*
 * Copies ExoPlayer events into Compose state holders: playing, buffering, tracks, duration, end of
 * playback and an error message. On an error during a live request it first retries by switching
 * liveFormat and reloading the same request through load; a failure after that retry, or any
 * failure outside live playback, sets a message chosen by error code.
 */
package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Repository

internal class PlayerListener(
    private val isPlaying: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val isBuffering: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val durationMs: MutableLongState,
    private val ended: MutableState<Boolean>,
    private val tracks: MutableState<Tracks>,
    private val req: MutableState<PlayRequest>,
    private val triedAltFormat: MutableState<Boolean>,
    private val liveFormat: MutableState<String?>,
    private val onRequestChanged: (PlayRequest) -> Unit,
    private val repo: Repository,
    private val nextCancelled: MutableState<Boolean>,
    private val lastInteraction: MutableLongState,
    private val controlsVisible: MutableState<Boolean>,
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) { isPlaying.value = playing }
    override fun onPlaybackStateChanged(state: Int) {
        isBuffering.value = state == Player.STATE_BUFFERING
        // Live streams may report an unset duration, a negative constant in Media3, so it is
        // clamped to 0; reaching READY also clears any earlier error message.
        if (state == Player.STATE_READY) { error.value = null; durationMs.longValue = player.duration.coerceAtLeast(0L) }
        // This listener sets ended to true but never resets it.
        if (state == Player.STATE_ENDED) ended.value = true
    }
    override fun onTracksChanged(tracksGroups: Tracks) { tracks.value = tracksGroups }
    override fun onPlayerError(error: PlaybackException) {
        // En direct, on réessaie une fois avec le format alternatif (m3u8 ↔ ts) avant d'afficher l'erreur.
        val current = req.value
        // triedAltFormat is set before reloading and is not cleared here, so a second error falls
        // through to the message branch.
        if (current.kind == PlayKind.LIVE && !triedAltFormat.value) {
            triedAltFormat.value = true
            // "m3u8" becomes "ts"; "ts" or null becomes "m3u8".
            liveFormat.value = if (liveFormat.value == "m3u8") "ts" else "m3u8"
            load(player, onRequestChanged, repo, req, this.error, ended, isBuffering,
                liveFormat, nextCancelled, lastInteraction, controlsVisible, current)
        } else {
            // Message selon le code d'erreur ExoPlayer : réseau (2001/2002), flux refusé par le
            // serveur (2004), format non pris en charge (4001/4003).
            this.error.value = when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "Connexion au serveur impossible."
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> "Le serveur a refusé le flux (connexions max atteintes ou contenu indisponible)."
                PlaybackException.ERROR_CODE_DECODING_FAILED, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ->
                    "Format vidéo/audio non pris en charge par cet appareil."
                else -> "Lecture impossible (${error.errorCodeName})"
            }
            // Clears buffering so it is not still reported once playback has failed.
            isBuffering.value = false
        }
    }
}
