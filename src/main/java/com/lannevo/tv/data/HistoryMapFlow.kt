/*
 * Maps each preferences snapshot to the active profile's decoded watch history list.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HistoryMapFlow(private val flow: Flow<Preferences>, private val store: SessionStore) : Flow<List<WatchProgress>> {
    /**
     * Upstream values pass straight through the mapping collector without filtering.
     */
    override suspend fun collect(collector: FlowCollector<List<WatchProgress>>) =
        flow.collect(HistoryMapFlowCollector(collector, store))
}
