/*
 * Stores an empty string as the session's live format by suspending on the repository session's
 * setter.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Repository

internal suspend fun clearLiveFormat(repo: Repository) {
    repo.session.setLiveFormat("")
}
