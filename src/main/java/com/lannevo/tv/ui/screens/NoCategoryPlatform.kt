package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

// Yields no value for any category.
internal object NoCategoryPlatform : (Category) -> Nothing? {
    /**
     * Any category passed in is ignored, and the result is always null.
     */
    override fun invoke(category: Category): Nothing? = null
}
