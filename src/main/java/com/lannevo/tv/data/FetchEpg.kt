package com.lannevo.tv.data

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

/**
 * EPG courte pour une chaîne.
 * On ne refetch que s'il n'y a plus aucune émission en cours, sauf refresh forcé.
 *
 * [epgInFlight] dédoublonne les fetches concurrents sur la même channelId.
 */
suspend fun Repository.fetchEpg(channelId: Int, force: Boolean, api: XtreamApi) {
    // A failure stores an empty list, so the next non-forced call fetches again.
    val previous = _epg.value[channelId]
    val now = System.currentTimeMillis() / 1000
    val emissionEnCours = previous != null && previous.any { it.end > now }
    if (!force && emissionEnCours) return
    epgMutex.withLock {
        // A concurrent fetch for this channel returns at once without waiting for its result.
        if (epgInFlight.contains(channelId)) return
        epgInFlight.add(channelId)
    }
    try {
        val programmes = runCatching { api.shortEpg(channelId, 6) }.getOrDefault(emptyList())
        _epg.update { it + (channelId to programmes) }
    } finally {
        epgMutex.withLock { epgInFlight.remove(channelId) }
    }
}
