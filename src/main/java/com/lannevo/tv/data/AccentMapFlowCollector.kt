/*
 * Looks up the accent for whichever profile the same snapshot marks active.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccentMapFlowCollector(private val collector: FlowCollector<String?>, private val store: SessionStore) : FlowCollector<Preferences> {
    /**
     * A missing key emits null.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[store.accentKey(store.active(value))])
}
