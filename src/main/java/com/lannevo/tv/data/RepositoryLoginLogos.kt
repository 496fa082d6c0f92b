/*
 * Suspends until logos.load() returns, and returns that call's result.
 */
package com.lannevo.tv.data

internal suspend fun Repository.loginLogosBlock() = logos.load()
