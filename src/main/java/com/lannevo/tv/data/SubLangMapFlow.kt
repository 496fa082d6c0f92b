/*
 * Maps each preferences snapshot to the active profile's subLang value, or null.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubLangMapFlow(private val flow: Flow<Preferences>, private val store: SessionStore) : Flow<String?> {
    /**
     * A fresh collector wraps each downstream collect.
     */
    override suspend fun collect(collector: FlowCollector<String?>) = flow.collect(SubLangMapFlowCollector(collector, store))
}
