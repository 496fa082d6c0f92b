package com.lannevo.tv.data

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Comparator — LiveChannel par num croissant */
internal val liveChannelNumAsc = Comparator<LiveChannel> { a, b -> compareValues(a.num, b.num) }
