package com.lannevo.tv.data

/** Abonnement courant (null sans API) ; les erreurs sont ignorées. */
internal suspend fun Repository.restoreAccount() {
    // A failed authenticate keeps the previous account; a missing API sets null.
    runCatching { _account.value = _api.value?.authenticate() }
}
