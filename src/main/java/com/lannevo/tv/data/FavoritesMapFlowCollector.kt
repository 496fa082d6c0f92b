package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FavoritesMapFlowCollector<T>(
    private val downstream: FlowCollector<Set<String>>,
    private val store: SessionStore
) : FlowCollector<T> {
    // Emite os favoritos do perfil ativo (conjunto vazio se ainda não houver nenhum).
    override suspend fun emit(value: T) {
        // The cast assumes every emitted value is Preferences; any other type throws
        // ClassCastException.
        val preferences = value as Preferences
        downstream.emit(preferences[store.favKey(store.active(preferences))] ?: emptySet())
    }
}
