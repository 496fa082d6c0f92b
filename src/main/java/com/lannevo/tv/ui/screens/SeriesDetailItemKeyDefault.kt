/*
 * Item key function that returns null for every index.
 */
package com.lannevo.tv.ui.screens

object SeriesDetailItemKeyDefault : (Int) -> Any? {
    override fun invoke(item: Int) = null
}
