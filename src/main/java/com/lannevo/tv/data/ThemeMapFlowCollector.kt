/*
 * Reads theme under the key derived from the snapshot's own active profile.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeMapFlowCollector(private val collector: FlowCollector<String?>, private val store: SessionStore) : FlowCollector<Preferences> {
    /**
     * A missing key emits null.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[store.themeKey(store.active(value))])
}
