package com.lannevo.tv.data

/** Catalogue sauvegardé pour ces identifiants (clé serveur|utilisateur), ou null. */
internal suspend fun Repository.readCachedCatalog(creds: Credentials): Catalog? =
    CatalogCache.read(catalogFile, creds.server + "|" + creds.username)
