package com.lannevo.tv.data

/**
 * Passes null for all three login arguments.
 */
internal suspend fun Repository.loginBlock() = login(null, null, null)
