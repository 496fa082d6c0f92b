/*
 * Sorts map entries by their Int value, largest first, ignoring keys.
 */
package com.lannevo.tv.data

class MovieCategoryCountDescending<T> : Comparator<Map.Entry<T, Int>> {
        override fun compare(a: Map.Entry<T, Int>, b: Map.Entry<T, Int>) = compareValues(b.value, a.value)
    }
