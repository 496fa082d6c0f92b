/*
 * Groups each string under itself as key, so eachCount() tallies occurrences of every distinct
 * string.
 */
package com.lannevo.tv.data

import kotlin.collections.Grouping

class MovieCategoryGrouping(private val src: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator() = src.iterator()
    override fun keyOf(element: String) = element
}
