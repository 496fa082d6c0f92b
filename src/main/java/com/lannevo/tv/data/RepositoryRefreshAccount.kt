/*
 * Suspending wrapper that returns whatever the repository's refreshAccount() returns.
 */
package com.lannevo.tv.data

internal suspend fun Repository.refreshAccountBlock() = refreshAccount()
