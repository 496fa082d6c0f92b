package com.lannevo.tv.player

import android.content.Context
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.PlayKind

/**
 * Start playback via Intent.
 * If the caller didn't pin a position, VOD (movie/episode) requests resume from the
 * saved position automatically, so re-opening anything continues where it left off.
 */
fun Context.play(req: PlayRequest) {
    // Live has no key, so it never resumes.
    val key = when (req.kind) {
        PlayKind.MOVIE -> "movie:${req.id}"
        PlayKind.EPISODE -> "episode:${req.id}"
        PlayKind.LIVE -> null
    }
    // 0 means unpinned, so asking to start at 0 still resumes any saved VOD position.
    val startMs = if (req.startMs == 0L && key != null) {
        LannevoApp.repo.progressFor(key)?.positionMs ?: 0L
    } else req.startMs
    startActivity(req.copy(startMs = startMs).toIntent(this))
}
