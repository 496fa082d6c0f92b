/*
 * Edit helper storing the TV mode value as a string preference.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setTvMode(v: String) { set(SessionStore.K.tvMode, v) }
