package com.lannevo.tv.data

/**
 * Passes empty text for all three login arguments.
 */
internal suspend fun Repository.loginBlock() = login("", "", "")
