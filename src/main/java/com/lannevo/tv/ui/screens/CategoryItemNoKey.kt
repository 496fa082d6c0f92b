package com.lannevo.tv.ui.screens

object CategoryItemNoKey : Function1<Any?, Nothing?> {
    /**
     * Always null, whatever the input, and the argument is never read.
     */
    override fun invoke(item: Any?): Nothing? = null
}
