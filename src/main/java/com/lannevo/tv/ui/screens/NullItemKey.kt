/*
 * Key function that ignores its argument and always returns null.
 */
package com.lannevo.tv.ui.screens

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(i: Any?): Nothing? = null
}
