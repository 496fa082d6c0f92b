/*
 * Edit helper storing the live format string in session preferences.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLiveFormat(fmt: String) { set(SessionStore.K.liveFormat, fmt) }
