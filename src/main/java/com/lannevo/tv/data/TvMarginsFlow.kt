/*
 * Reads tvMargins from each upstream snapshot and forwards it unchanged, with no parsing or blank
 * handling.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream(Preferences Flow)から tvMargins をそのまま流す Flow。未設定なら null。
 */
internal class TvMarginsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { preferences ->
            collector.emit(preferences[SessionStore.K.tvMargins])
        }
    }
}
