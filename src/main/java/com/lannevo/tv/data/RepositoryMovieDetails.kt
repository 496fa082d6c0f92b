/*
 * Calls movieDetails with the fixed argument 0 and returns its result.
 */
package com.lannevo.tv.data

internal suspend fun Repository.movieDetailsBlock() = movieDetails(0)
