package com.lannevo.tv.player

object ChannelDrawerDefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, from one shared instance.
     */
    override operator fun invoke(p1: Any?): Nothing? = null
}
