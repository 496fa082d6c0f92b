/*
 * Records the active profile id and sets the profile-chosen flag together.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setActiveProfile(id: String) { set(SessionStore.K.activeProfile, id); set(SessionStore.K.profileChosen, true) }
