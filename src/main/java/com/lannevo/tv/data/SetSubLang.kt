/*
 * Forwards the subtitle-language value to the session in a coroutine on scope.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.launch

fun Repository.setSubLang(v: String) {
    scope.launch { session.setSubLang(v) }
}
