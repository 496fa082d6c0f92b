/*
 * Zero-argument action passing the held category's id to onToggleFav.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

private class CategoryToggleFavAction(
    private val onToggleFav: (String) -> Unit,
    private val c: Category
) : () -> Unit {

    override fun invoke() = onToggleFav(c.id)
}
