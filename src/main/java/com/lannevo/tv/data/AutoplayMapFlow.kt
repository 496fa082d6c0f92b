/*
 * Maps each preferences snapshot to the active profile's autoplay flag, which is never null.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoplayMapFlow(private val flow: Flow<Preferences>, private val store: SessionStore) : Flow<Boolean> {
    /**
     * Emits once for each upstream snapshot.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(AutoplayMapFlowCollector(collector, store))
}
