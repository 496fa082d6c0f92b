/*
 * Maps a grid index to the key of the item at that index.
 */
package com.lannevo.tv.ui.screens

class GridKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any { override fun invoke(index: Int) = key(items[index]) }
