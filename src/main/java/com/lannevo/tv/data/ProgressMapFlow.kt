/*
 * Maps each preferences snapshot to the active profile's decoded progress list.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProgressMapFlow(private val flow: Flow<Preferences>, private val store: SessionStore) : Flow<List<WatchProgress>> {
    /**
     * The flow is cold, so nothing runs until it is collected.
     */
    override suspend fun collect(collector: FlowCollector<List<WatchProgress>>) = flow.collect(ProgressMapFlowCollector(collector, store))
}
