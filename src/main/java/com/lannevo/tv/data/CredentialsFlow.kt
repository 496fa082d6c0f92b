/*
 * Cold flow that turns preference snapshots into nullable credentials through
 * CredentialsCollector.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CredentialsFlow(private val upstream: Flow<Preferences>) : Flow<Credentials?> {
    override suspend fun collect(collector: FlowCollector<Credentials?>) {
        // Each collect subscribes to upstream again with a fresh wrapper.
        upstream.collect(CredentialsCollector(collector))
    }
}
