/*
 * Toggles a category's favorite status by passing the repository an id with the "livecat:" prefix,
 * which keeps it apart from "live:" channel favorites.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Repository

/** Toggles a channel category in/out of favorites. */
private class ToggleLiveCategoryFavorite(
    private val repo: Repository,
    private val c: Category,
) : () -> Unit {
    override fun invoke() {
        repo.toggleFavCat("livecat:${c.id}")
    }
}

/**
 * Builds the callback and runs it at once, so each call toggles once.
 */
internal fun Repository.toggleFavoriteCategory(c: Category) = ToggleLiveCategoryFavorite(this, c)()
