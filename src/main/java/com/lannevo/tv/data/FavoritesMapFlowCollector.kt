package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FavoritesMapFlowCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val store: SessionStore
) : FlowCollector<Preferences> {
    // Emite os favoritos do perfil ativo (conjunto vazio se ainda não houver nenhum).
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.favKey(store.active(value))] ?: emptySet())
    }
}
