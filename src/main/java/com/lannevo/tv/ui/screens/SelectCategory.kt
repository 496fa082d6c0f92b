/*
 * A callback bound to one category that reports that category's id to the selection handler.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

/** Category chip selection. */
private class SelectCategory(
    private val onSelectCategory: (String?) -> Unit,
    private val c: Category,
) : () -> Unit {
    override fun invoke() {
        onSelectCategory(c.id)
    }
}
