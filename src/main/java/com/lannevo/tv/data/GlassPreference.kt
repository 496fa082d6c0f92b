/*
 * Edit helper that stores the glass flag in the session preferences.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setGlass(v: Boolean) { set(SessionStore.K.glass, v) }
