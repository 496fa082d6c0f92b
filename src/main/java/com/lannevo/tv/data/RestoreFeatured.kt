package com.lannevo.tv.data

/**
 * Construit la sélection mise en avant à partir du catalogue en cache.
 * Suppose qu'une API est déjà configurée.
 */
internal suspend fun Repository.restoreFeatured(cached: Catalog) {
    // Throws NullPointerException when no API is set; call only after configuring one.
    val api = _api.value!!
    buildFeatured(api, cached)
}
