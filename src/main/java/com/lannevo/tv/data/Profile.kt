package com.lannevo.tv.data

/** A viewing profile. */
data class Profile(val id: String, val name: String, val color: Int)
