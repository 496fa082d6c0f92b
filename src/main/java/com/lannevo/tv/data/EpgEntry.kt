package com.lannevo.tv.data

import kotlin.ranges.coerceIn

/** One EPG programme on a channel. Times are unix seconds. */
data class EpgEntry(
    val title: String,
    val description: String,
    val start: Long,
    val end: Long,
) {
    /** Fraction elapsed between [start] and [end] at [nowSecs] (0f–1f). */
    fun progressAt(nowSecs: Long): Float {
        // Avoids dividing by zero. E.g. start 100, end 200: now 150 gives 0.5, and now 250 clamps
        // to 1.
        if (end <= start) return 0f
        val frac = (nowSecs - start).toFloat() / (end - start).toFloat()
        return frac.coerceIn(0f, 1f)
    }
}
