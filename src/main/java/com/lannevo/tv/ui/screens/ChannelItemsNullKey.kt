/*
 * Ignores its argument and always returns null, for use where a key function is needed.
 */
package com.lannevo.tv.ui.screens

private val ChannelItemsNullKey: (Any?) -> Any? = { null }
