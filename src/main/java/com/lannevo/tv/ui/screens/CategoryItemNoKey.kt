/*
 * Key function that returns null for every item it is given.
 */
package com.lannevo.tv.ui.screens

object CategoryItemNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
