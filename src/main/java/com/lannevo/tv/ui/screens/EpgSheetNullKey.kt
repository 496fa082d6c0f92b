/*
 * A key function that returns null for any item.
 */
package com.lannevo.tv.ui.screens

object EpgSheetNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
