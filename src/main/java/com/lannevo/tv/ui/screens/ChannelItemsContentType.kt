/*
 * Adapts a per-channel content-type function to an index-based lookup of items[index].
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.LiveChannel

private class ChannelItemsContentType(
    private val contentType: (LiveChannel) -> Any?,
    private val items: List<LiveChannel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
