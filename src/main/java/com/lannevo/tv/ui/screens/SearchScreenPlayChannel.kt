/*
 * Click callback that starts live playback of one channel through the context's play extension,
 * using a live play request.
 */
package com.lannevo.tv.ui.screens

import android.content.Context

import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play

class SearchScreenPlayChannel(
    private val ctx: Context,
    private val ch: LiveChannel,
) : () -> Unit {
    override fun invoke() {
        ctx.play(PlayRequest.live(ch))
    }
}
