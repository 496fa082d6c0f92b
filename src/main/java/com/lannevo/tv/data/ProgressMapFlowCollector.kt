/*
 * Decodes the active profile's progress string, and a missing key passes null to decodeProgress.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ProgressMapFlowCollector(private val collector: FlowCollector<List<WatchProgress>>, private val store: SessionStore) : FlowCollector<Preferences> {
    /**
     * Decodes like the history collector, but looks up progressKey.
     */
    override suspend fun emit(value: Preferences) = collector.emit(store.decodeProgress(value[store.progressKey(store.active(value))]))
}
