package com.lannevo.tv.data

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Comparator — Featured par addedAt décroissant (desc) */
internal val featuredAddedAtDesc = Comparator<Featured> { a, b -> compareValues(b.addedAt, a.addedAt) }
