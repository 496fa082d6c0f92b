/*
 * Immutable value holder with generated equality; image and rating may be null.
 */
package com.lannevo.tv.ui.screens

data class GridItem(
    val id: Int,
    val title: String,
    val image: String?,
    val rating: Double?,
    val isSeries: Boolean
)
