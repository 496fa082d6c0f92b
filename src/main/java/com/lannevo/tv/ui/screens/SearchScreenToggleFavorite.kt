package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository

/** Ajoute ou retire la chaîne des favoris. */
class SearchScreenToggleFavorite(
    private val repo: Repository,
    private val ch: LiveChannel,
) : () -> Unit {
    override fun invoke() {
        // Favorite ids carry a "live:" prefix, which must match the membership check in
        // SearchScreenChannelItem.
        repo.toggleFavorite("live:${ch.id}")
    }
}
