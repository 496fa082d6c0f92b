/*
 * Suspending wrapper that forwards straight to the repository's logout().
 */
package com.lannevo.tv.data

internal suspend fun Repository.logoutBlock() = logout()
