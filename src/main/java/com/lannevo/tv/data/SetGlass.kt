/*
 * Passes the glass flag to the session from a coroutine launched on scope.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setGlass(v: Boolean) {
    scope.launch { session.setGlass(v) }
}
