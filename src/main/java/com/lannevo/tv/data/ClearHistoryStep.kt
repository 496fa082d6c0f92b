package com.lannevo.tv.data

/** Efface l'historique de visionnage. */
internal suspend fun Repository.clearHistoryStep() {
    // Resume positions are separate and are cleared by clearProgressStep.
    session.clearHistory()
}
