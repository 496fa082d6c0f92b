/*
 * Immutable record of a live channel; icon, EPG channel id and category id may be null.
 */
package com.lannevo.tv.data

data class LiveChannel(
    val id: Int,
    val name: String,
    val icon: String?,
    val epgChannelId: String?,
    val categoryId: String?,
    val num: Int,
)
