/*
 * Passes the given key unchanged to session.removeProgress and returns its result.
 */
package com.lannevo.tv.data

internal suspend fun Repository.removeProgressBlock(key: String) = session.removeProgress(key)
