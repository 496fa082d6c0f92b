package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

class CategoryItemType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>
) : (Int) -> Any? {

    /**
     * Reads items[index], and an index outside the list throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
