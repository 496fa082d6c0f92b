/*
 * Cold flow of favorite category ids that emits once per upstream preference snapshot.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * アクティブなプロファイルのお気に入りカテゴリ ID 集合を流す。
 */
internal class FavoriteCategoriesFlow(
    private val upstream: Flow<Preferences>,
    private val store: SessionStore,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Each collect wraps the collector so each snapshot is resolved against its own active
        // profile.
        upstream.collect(FavoriteCategoriesCollector(collector, store))
    }
}
