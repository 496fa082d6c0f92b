package com.lannevo.tv.data

/** Una serie (metadatos de catálogo). */
data class Series(
    val id: Int,
    val name: String,
    val cover: String?,
    val backdrop: String?,
    val plot: String?,
    val cast: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: Double?,
    val categoryId: String?,
    val lastModified: Long,
)
