/*
 * Sorts newest first: updatedAt 5 versus 3 compares negative, so 5 leads.
 */
package com.lannevo.tv.data

/** 更新日時の降順で並べ替える Comparator。 */
private class UpdatedAtDescending : Comparator<WatchProgress> {
    override fun compare(a: WatchProgress, b: WatchProgress): Int =
        compareValues(b.updatedAt, a.updatedAt)
}
