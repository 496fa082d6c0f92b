/*
 * Turns a per-item contentType function into an index lookup over items.
 */
package com.lannevo.tv.ui.screens

private class ItemContentTypeByIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
