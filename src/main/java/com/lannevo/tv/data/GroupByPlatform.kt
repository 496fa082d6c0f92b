package com.lannevo.tv.data

/**
 * Fold categories into their platform groups, dropping groups whose total count is
 * zero. [countOf] resolves a category's count by its id. Ordered by count, largest
 * first.
 */
fun groupByPlatform(
    categories: List<Category>,
    countOf: (String) -> Int,
): List<PlatformGroup> =
    categories
        .groupBy { Platforms.detect(it.name)?.id }
        .mapNotNull { (id, cats) ->
            // Categories with no detected platform are skipped.
            val p = Platforms.byId(id ?: return@mapNotNull null)!!
            // The group count is the sum of its categories' counts, e.g. 3 and 0 give 3; totals of
            // 0 or below are dropped next.
            PlatformGroup(p, cats, cats.sumOf { countOf(it.id) })
        }
        .filter { it.count > 0 }
        .sortedByDescending { it.count }
