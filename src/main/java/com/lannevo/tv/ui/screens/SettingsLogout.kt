/*
 * Awaits repo.logout() before calling onLoggedOut, so the callback runs only after logout returns.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Repository

internal suspend fun settingsLogout(repo: Repository, onLoggedOut: () -> Unit) {
    repo.logout()
    onLoggedOut()
}
