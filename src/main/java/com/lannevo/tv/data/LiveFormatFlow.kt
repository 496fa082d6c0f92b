/*
 * Streams the stored liveFormat text, emitting once for each upstream Preferences snapshot.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream(Preferences Flow)から liveFormat を抽出し、未設定・空白なら null に正規化して流す。
 */
internal class LiveFormatFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { preferences ->
            val raw = preferences[SessionStore.K.liveFormat]
            // Blank counts as unset: "" or "  " both emit null, while " x " passes through
            // untrimmed.
            collector.emit(if (raw.isNullOrBlank()) null else raw)
        }
    }
}
