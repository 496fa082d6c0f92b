/*
 * Immutable record of one movie's fields, compared by value.
 */
package com.lannevo.tv.data

/**
 * Only icon, rating, categoryId and year may be null.
 */
data class Movie(
    val id: Int,
    val name: String,
    val icon: String?,
    val rating: Double?,
    val ext: String,
    val categoryId: String?,
    val added: Long,
    val year: String?,
)
