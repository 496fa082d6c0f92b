/*
 * Sends the live format string to the session asynchronously, on the repository's scope.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setLiveFormat(fmt: String) {
    scope.launch { session.setLiveFormat(fmt) }
}
