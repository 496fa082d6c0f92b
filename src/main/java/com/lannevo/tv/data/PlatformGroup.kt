package com.lannevo.tv.data

/**
 * A platform together with the provider categories detected for it and
 * their [count].
 */
data class PlatformGroup(
    val platform: Platform,
    val categories: List<Category>,
    val count: Int,
)
