package com.lannevo.tv.data

/** Sauvegarde la progression de lecture. */
internal suspend fun Repository.saveWatchProgress(progress: WatchProgress) {
    // Errors from saving reach the caller; none are caught here.
    session.saveProgress(progress)
}
