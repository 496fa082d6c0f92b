/*
 * Turns a key function for each item into a key lookup by list index.
 */
package com.lannevo.tv.ui.screens

class EpgSheetKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
