package com.lannevo.tv.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Charge les chaînes en direct en parallèle et signale l'étape une fois la liste reçue.
 *
 * @param api client Xtream
 * @param step signale une étape de progression à l'UI
 */
internal fun CoroutineScope.fetchLiveStreams(
    api: XtreamApi,
    step: (String) -> Unit,
): Deferred<List<LiveChannel>> = async {
    // step runs only after the list arrives. If liveStreams throws, step is never called and the
    // error surfaces at await.
    api.liveStreams().also { step("${it.size} chaînes") }
}
