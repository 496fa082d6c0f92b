/*
 * Wraps one channel's EPG request as a suspending function of a coroutine scope, which is the
 * shape a launched effect block takes.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository

import kotlinx.coroutines.CoroutineScope

/** Demande l’EPG de la chaîne. */
class SearchScreenEpgRequest(
    private val repo: Repository,
    private val ch: LiveChannel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repo.requestEpg(ch.id)
    }
}
