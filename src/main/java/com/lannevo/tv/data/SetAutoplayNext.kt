/*
 * Hands the autoplay-next flag to the session in a coroutine the caller never awaits.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setAutoplayNext(v: Boolean) {
    scope.launch { session.setAutoplayNext(v) }
}
