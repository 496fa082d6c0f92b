/*
 * Publishes the profileChosen flag, re-emitting it for every upstream snapshot, including ones
 * where only other keys changed.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream（Preferences Flow）から profileChosen を読み、正規化して流す Flow。既定 `false`。
 */
internal class ProfileChosenFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { preferences ->
            collector.emit(preferences[SessionStore.K.profileChosen] ?: false)
        }
    }
}
