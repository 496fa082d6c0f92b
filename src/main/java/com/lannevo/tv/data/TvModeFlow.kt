/*
 * Forwards the raw tvMode value from every upstream Preferences snapshot, one emission per
 * snapshot, without validation.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream(Preferences Flow)から tvMode をそのまま流す Flow。未設定なら null。
 */
internal class TvModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { preferences ->
            collector.emit(preferences[SessionStore.K.tvMode])
        }
    }
}
