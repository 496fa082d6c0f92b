/*
 * Passes the TV margins string to the session without awaiting completion.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setTvMargins(v: String) {
    scope.launch { session.setTvMargins(v) }
}
