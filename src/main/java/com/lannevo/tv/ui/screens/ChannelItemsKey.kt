/*
 * Adapts a per-channel key function to an index-based lookup of items[index].
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.LiveChannel

private class ChannelItemsKey(
    private val key: (LiveChannel) -> Any?,
    private val items: List<LiveChannel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
