/*
 * Turns every upstream Preferences snapshot into one active-profile string, leaving the choice
 * entirely to SessionStore.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream（Preferences Flow）から [SessionStore.active] で求めた有効プロファイルを流す Flow。
 */
internal class ActiveProfileFlow(
    private val upstream: Flow<Preferences>,
    private val store: SessionStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call subscribes upstream anew, and snapshots where only unrelated keys
        // changed still emit.
        upstream.collect { preferences ->
            collector.emit(store.active(preferences))
        }
    }
}
