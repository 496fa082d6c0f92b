/*
 * Passes a profile's id, name and color to the session from a coroutine on scope.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.updateProfile(id: String, name: String, color: Int) {
    scope.launch { session.updateProfile(id, name, color) }
}
