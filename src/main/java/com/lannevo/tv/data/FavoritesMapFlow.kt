/*
 * Exposes the active profile's favorites as a flow: each Preferences snapshot from source is
 * mapped by FavoritesMapFlowCollector before reaching the collector.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoritesMapFlow(
    private val source: Flow<Preferences>,
    private val store: SessionStore
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(FavoritesMapFlowCollector(collector, store))
    }
}
