/*
 * Passes the given key unchanged to session.removeHistory and returns its result.
 */
package com.lannevo.tv.data

internal suspend fun Repository.removeHistoryBlock(key: String) = session.removeHistory(key)
