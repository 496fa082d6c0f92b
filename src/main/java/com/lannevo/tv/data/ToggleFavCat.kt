/*
 * Asks the session to toggle the category key, in a coroutine on scope.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.toggleFavCat(key: String) {
    scope.launch { session.toggleFavCat(key) }
}
