/*
 * Removes the stored server, username and password keys from the preferences.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearCredentials() {
    remove(SessionStore.K.server)
    remove(SessionStore.K.username)
    remove(SessionStore.K.password)
}
