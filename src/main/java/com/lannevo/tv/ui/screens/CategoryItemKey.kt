package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

class CategoryItemKey(
    private val key: Function1<Category, Any>,
    private val items: List<Category>
) : Function1<Int, Any?> {

    /**
     * The index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items[index])
}
