/*
 * Key function that ignores its item and always returns null, whatever is passed.
 */
package com.lannevo.tv.ui.screens

private object SeasonItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(_item: Any?): Nothing? = null
}
