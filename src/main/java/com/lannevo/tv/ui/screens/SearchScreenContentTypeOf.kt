/*
 * Turns a per-channel content-type function into an index-based one by looking up the channel at
 * that index.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.LiveChannel

class SearchScreenContentTypeOf(
    private val contentType: (LiveChannel) -> Any?,
    private val items: List<LiveChannel>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
