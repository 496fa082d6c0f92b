/*
 * Reloads the catalog through fetchAll and publishes loading, ready or error states to _catalog. A
 * catalog already held stays on screen while fetching, and it is kept when the fetch comes back
 * empty, has the same fingerprint, or throws. Only a different fresh catalog is warmed up,
 * published, written to the disk cache and passed to buildFeatured.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Repository.loadCatalogBlock(silent: Boolean, api: XtreamApi, creds: Credentials) {
        val old = currentCatalog
        if (old == null) _catalog.value = CatalogState.Loading("Récupération des contenus") else _catalog.value = CatalogState.Ready(old, !silent)
        try {
            // Progress text replaces only a Loading state, so a Ready catalog that is already
            // shown is never hidden by status messages.
            val fresh = fetchAll(api) { s -> if (_catalog.value is CatalogState.Loading) _catalog.value = CatalogState.Loading(s) }
            // Un résultat vide ne remplace pas un catalogue déjà chargé :
            // on garde l'existant.
            if (fresh.isEmpty && old != null) {
                _catalog.value = CatalogState.Ready(old)
                return
            }
            if (old != null && old.fingerprint() == fresh.fingerprint()) {
                _catalog.value = CatalogState.Ready(old)
                return
            }
            fresh.warmUp()
            _catalog.value = CatalogState.Ready(fresh)
            // runCatching discards any cache write failure, so the new catalog stays published.
            // The cache key joins server and username with '|'.
            runCatching { withContext(Dispatchers.IO) { CatalogCache.write(catalogFile, fresh, creds.server + "|" + creds.username) } }
            buildFeatured(api, fresh)
        } catch (e: Exception) {
            if (old != null) _catalog.value = CatalogState.Ready(old)
            else _catalog.value = CatalogState.Error(
                e.message ?: "Erreur de chargement",
            )
        }
    }
