/*
 * Maps a grid index to the content type of its item.
 */
package com.lannevo.tv.ui.screens

class GridTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int) = contentType(items[index]) }
