/*
 * Turns a per-channel content-type function into a lookup by list index.
 */
package com.lannevo.tv.player

import com.lannevo.tv.data.LiveChannel

class ChannelDrawerItemContentType(
    private val contentType: (LiveChannel) -> Any?,
    private val items: List<LiveChannel>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
