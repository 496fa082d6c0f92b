/*
 * Zero-argument action passing the held category's id to onSelect.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

private class CategorySelectAction(
    private val onSelect: (String?) -> Unit,
    private val c: Category
) : () -> Unit {

    override fun invoke() = onSelect(c.id)
}
