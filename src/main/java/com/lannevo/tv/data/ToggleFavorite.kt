/*
 * Asks the session to toggle the favorite key, without awaiting the result.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.toggleFavorite(key: String) {
    scope.launch { session.toggleFavorite(key) }
}
