/*
 * Forwards an accent hex string to the session in a coroutine on scope, without waiting for it.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setAccent(hex: String) {
    scope.launch { session.setAccent(hex) }
}
