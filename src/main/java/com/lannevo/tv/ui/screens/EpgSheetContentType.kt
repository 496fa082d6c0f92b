/*
 * Turns a content-type function for each item into a lookup by list index.
 */
package com.lannevo.tv.ui.screens

class EpgSheetContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
