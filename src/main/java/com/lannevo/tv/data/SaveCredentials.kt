/*
 * Writes all three credential fields in one edit, overwriting any previous values.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveCredentials(c: Credentials) {
    set(SessionStore.K.server, c.server)
    set(SessionStore.K.username, c.username)
    set(SessionStore.K.password, c.password)
}
