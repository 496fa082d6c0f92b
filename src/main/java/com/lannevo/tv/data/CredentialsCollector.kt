/*
 * Maps each preferences snapshot to stored credentials, or to null when any field is incomplete.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** server/username/password が揃ったときだけ資格情報を返す。 */
internal class CredentialsCollector(
    private val collector: FlowCollector<Credentials?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val server = value[SessionStore.K.server]
        val user = value[SessionStore.K.username]
        val pass = value[SessionStore.K.password]
        // Server and username must be non-blank, but an empty password still passes, while a blank
        // server gives null.
        val creds = if (server.isNullOrBlank() || user.isNullOrBlank() || pass == null) {
            null
        } else {
            Credentials(server, user, pass)
        }
        collector.emit(creds)
    }
}
