package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Profile lookup and flag read use one snapshot, never mixing profiles.
 */
class AutoplayMapFlowCollector(private val collector: FlowCollector<Boolean>, private val store: SessionStore) : FlowCollector<Preferences> {
    // Autoplay is on when the profile has no stored value.
    override suspend fun emit(value: Preferences) = collector.emit(value[store.autoplayKey(store.active(value))] ?: true)
}
