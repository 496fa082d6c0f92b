/*
 * Toggles a category favorite in the repository under the key prefix, colon, category id.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Repository

internal class ToggleCategoryFavorite(private val repo: Repository, private val prefix: String, private val c: Category) : () -> Unit { override fun invoke() { repo.toggleFavCat("$prefix:${c.id}") } }
