package com.lannevo.tv.data

/** A provider category (live, films or series). */
data class Category(val id: String, val name: String)
