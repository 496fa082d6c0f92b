/*
 * Maps each preferences snapshot to the active profile's accent value.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccentMapFlow(private val flow: Flow<Preferences>, private val store: SessionStore) : Flow<String?> {
    /**
     * Each collect wraps the downstream collector anew, and nothing is cached between collections.
     */
    override suspend fun collect(collector: FlowCollector<String?>) = flow.collect(AccentMapFlowCollector(collector, store))
}
