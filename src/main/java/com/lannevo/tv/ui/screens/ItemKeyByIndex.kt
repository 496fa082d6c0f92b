/*
 * Maps an index to the key of that item in items.
 */
package com.lannevo.tv.ui.screens

private class ItemKeyByIndex<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
