package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

class CategoryItemType(
    private val contentType: Function1<Category, Any?>,
    private val items: List<Category>
) : Function1<Int, Any?> {

    /**
     * Reads items[index], and an index outside the list throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
