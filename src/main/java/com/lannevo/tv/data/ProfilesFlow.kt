/*
 * Feeds each upstream snapshot's raw profiles value through SessionStore decoding, so subscribers
 * receive a ready list on every preference change.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * upstream（Preferences Flow）の profiles を [SessionStore.decodeProfiles] でデコードし、
 * [Profile] 一覧として流す Flow。
 */
internal class ProfilesFlow(
    private val upstream: Flow<Preferences>,
    private val store: SessionStore,
) : Flow<List<Profile>> {
    override suspend fun collect(collector: FlowCollector<List<Profile>>) {
        upstream.collect { preferences ->
            collector.emit(store.decodeProfiles(preferences[SessionStore.K.profiles]))
        }
    }
}
