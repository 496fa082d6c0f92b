package com.lannevo.tv.data

/** Efface la reprise lecture (positions). */
internal suspend fun Repository.clearProgressStep() {
    // History entries are left alone. clearHistoryStep clears those.
    session.clearProgress()
}
