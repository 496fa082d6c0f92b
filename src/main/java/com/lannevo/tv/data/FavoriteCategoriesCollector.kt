/*
 * Maps each preferences snapshot to the favorite category id set of its active profile.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** アクティブなプロファイルのお気に入りカテゴリ ID 集合を返す。 */
internal class FavoriteCategoriesCollector(
    private val collector: FlowCollector<Set<String>>,
    private val store: SessionStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val active = store.active(value)
        // The key depends on the active profile, so a profile with no saved set yields an empty
        // set.
        collector.emit(value[store.favCatKey(active)] ?: emptySet())
    }
}
