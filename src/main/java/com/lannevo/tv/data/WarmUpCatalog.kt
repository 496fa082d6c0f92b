package com.lannevo.tv.data

/** Préchauffe le catalogue caché en fond. */
internal fun warmUpCatalog(cached: Catalog) {
    // Any exception from warmUp reaches the caller; nothing here catches it.
    cached.warmUp()
}
