/*
 * Adapts an item-based contentType lambda into an index-based one by looking up items[index].
 */
package com.lannevo.tv.ui.screens

private class SeasonItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
