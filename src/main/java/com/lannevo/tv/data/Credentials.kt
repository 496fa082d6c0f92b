package com.lannevo.tv.data

/** Server address and login of an account. */
data class Credentials(val server: String, val username: String, val password: String)
