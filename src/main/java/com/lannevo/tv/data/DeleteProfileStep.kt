package com.lannevo.tv.data

/** Supprime un profil. */
internal suspend fun Repository.deleteProfileStep(id: String) {
    // The id goes straight to the session, with no check here.
    session.deleteProfile(id)
}
