package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

class CategoryItemKey(
    private val key: (Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any? {

    /**
     * The index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items[index])
}
