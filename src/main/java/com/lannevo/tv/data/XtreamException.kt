/*
 * Error type that XtreamApi throws for HTTP, network and parsing failures, keeping the original
 * cause when one is given.
 */
package com.lannevo.tv.data

class XtreamException(message: String, cause: Throwable? = null) : Exception(message, cause)
