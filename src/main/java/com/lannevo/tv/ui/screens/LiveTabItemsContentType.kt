/*
 * Maps a list index to the content type of that LiveListRow.
 */
package com.lannevo.tv.ui.screens

private class LiveTabItemsContentType(
    private val contentType: (LiveListRow) -> Any?,
    private val items: List<LiveListRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
