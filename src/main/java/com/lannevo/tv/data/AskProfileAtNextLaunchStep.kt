package com.lannevo.tv.data

/** Marque le profil comme non choisi pour rejouer le sélecteur au prochain lancement. */
internal suspend fun Repository.askProfileAtNextLaunchStep() {
    // Only the chosen flag changes here. No profile is removed.
    session.setProfileChosen(false)
}
