/*
 * Launches a coroutine on scope that sets the session's active profile by id.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setActiveProfile(id: String) {
    scope.launch { session.setActiveProfile(id) }
}
