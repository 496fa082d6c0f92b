/*
 * Holds one account's status, expiry, trial flag, connection limits, formats and timezone.
 */
package com.lannevo.tv.data

data class Account(
    val username: String,
    val status: String,
    val expDate: Long?,
    val isTrial: Boolean,
    val activeConnections: Int?,
    val maxConnections: Int?,
    val allowedFormats: List<String>,
    val serverTimezone: String?
)
