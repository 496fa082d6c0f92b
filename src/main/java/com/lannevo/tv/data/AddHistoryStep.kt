package com.lannevo.tv.data

/** Enregistre un visionnage dans l'historique. */
internal suspend fun Repository.addHistoryStep(progress: WatchProgress) {
    // The entry is passed straight to the session, with no check or deduplication here.
    session.addHistory(progress)
}
