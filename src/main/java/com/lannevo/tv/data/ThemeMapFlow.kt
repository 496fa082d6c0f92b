/*
 * Maps each preferences snapshot to the active profile's theme value, or null.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeMapFlow(private val flow: Flow<Preferences>, private val store: SessionStore) : Flow<String?> {
    /**
     * Emits once for each upstream preferences snapshot.
     */
    override suspend fun collect(collector: FlowCollector<String?>) = flow.collect(ThemeMapFlowCollector(collector, store))
}
