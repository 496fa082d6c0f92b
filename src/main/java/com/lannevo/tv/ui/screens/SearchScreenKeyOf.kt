/*
 * Turns a per-channel key function into an index-based one by reading the channel at that index.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.LiveChannel

class SearchScreenKeyOf(
    private val key: (LiveChannel) -> Any,
    private val items: List<LiveChannel>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
