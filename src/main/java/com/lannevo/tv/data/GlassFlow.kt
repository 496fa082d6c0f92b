/*
 * Exposes the stored glass flag as a Boolean stream, with one value per upstream snapshot.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream（Preferences Flow）を collect し、glass フラグだけを取り出して流す。
 *
 * 欠損時デフォルトは **true**。
 */
internal class GlassFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // An absent key yields true, so the stream reads true until false is explicitly stored.
        upstream.collect { preferences -> collector.emit(preferences[SessionStore.K.glass] ?: true) }
    }
}
