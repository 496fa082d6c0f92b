/*
 * Edit helper storing the TV margins value as a string preference.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setTvMargins(v: String) { set(SessionStore.K.tvMargins, v) }
