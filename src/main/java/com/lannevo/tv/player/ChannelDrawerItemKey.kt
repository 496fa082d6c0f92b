/*
 * Maps each list index to its channel's key through the supplied key function.
 */
package com.lannevo.tv.player

import com.lannevo.tv.data.LiveChannel

class ChannelDrawerItemKey(
    private val key: (LiveChannel) -> Any,
    private val items: List<LiveChannel>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
