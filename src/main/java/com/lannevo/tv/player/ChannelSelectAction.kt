/*
 * Binds one channel to a select callback, so invoking it reports that channel.
 */
package com.lannevo.tv.player

import com.lannevo.tv.data.LiveChannel

internal class ChannelSelectAction(
    private val onSelect: (LiveChannel) -> Unit,
    private val channel: LiveChannel,
) : () -> Unit {
    override operator fun invoke() = onSelect(channel)
}
