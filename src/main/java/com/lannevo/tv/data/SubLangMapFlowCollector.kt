/*
 * Looks up subLang under the key for the profile active in the same snapshot.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubLangMapFlowCollector(private val collector: FlowCollector<String?>, private val store: SessionStore) : FlowCollector<Preferences> {
    /**
     * A missing key emits null.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[store.subLangKey(store.active(value))])
}
