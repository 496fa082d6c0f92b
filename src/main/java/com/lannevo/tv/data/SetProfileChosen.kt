/*
 * Edit helper setting the profile-chosen flag without changing the active profile.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setProfileChosen(v: Boolean) { set(SessionStore.K.profileChosen, v) }
