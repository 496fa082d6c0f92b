package com.lannevo.tv.data

import androidx.annotation.DrawableRes

/** A streaming platform: logo plus the keywords used to recognise it. */
data class Platform(
    val id: String,
    val name: String,
    @DrawableRes val logoRes: Int,
    /** Matched against a folded category name. */
    val keywords: List<String>,
)
