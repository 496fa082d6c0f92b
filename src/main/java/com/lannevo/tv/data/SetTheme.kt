/*
 * Sets the session's theme by id from a coroutine launched on scope.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setTheme(id: String) {
    scope.launch { session.setTheme(id) }
}
