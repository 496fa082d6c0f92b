/*
 * Maps a list index to the key of that LiveListRow.
 */
package com.lannevo.tv.ui.screens

private class LiveTabItemsKey(
    private val key: (LiveListRow) -> Any?,
    private val items: List<LiveListRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
