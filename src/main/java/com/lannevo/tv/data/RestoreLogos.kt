package com.lannevo.tv.data

/** Charge l'index des logos. */
internal suspend fun Repository.restoreLogos() {
    // Any error from loading reaches the caller; nothing here catches it.
    logos.load()
}
