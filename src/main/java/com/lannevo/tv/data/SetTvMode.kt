/*
 * Launches a coroutine on scope that sets the session's TV mode value.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setTvMode(v: String) {
    scope.launch { session.setTvMode(v) }
}
