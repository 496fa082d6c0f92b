/*
 * Reads the active profile's history string and hands it, possibly null, to decodeProgress.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HistoryMapFlowCollector(private val collector: FlowCollector<List<WatchProgress>>, private val store: SessionStore) : FlowCollector<Preferences> {
    /**
     * The profile and the key come from one snapshot.
     */
    override suspend fun emit(value: Preferences) =
        collector.emit(store.decodeProgress(value[store.historyKey(store.active(value))]))
}
