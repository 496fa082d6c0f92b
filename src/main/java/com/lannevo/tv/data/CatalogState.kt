package com.lannevo.tv.data

/** High-level state of the app's catalog load. */
sealed class CatalogState {
    /**
     * Sealed, so a `when` over these four states needs no else branch.
     */
    data object Idle : CatalogState()
    data class Loading(val step: String) : CatalogState()
    /** `refreshing` marks a catalog that is shown while a refresh is running. */
    data class Ready(val catalog: Catalog, val refreshing: Boolean = false) : CatalogState()
    data class Error(val message: String) : CatalogState()
}
