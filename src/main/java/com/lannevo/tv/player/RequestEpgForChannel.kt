package com.lannevo.tv.player

import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository
import kotlinx.coroutines.CoroutineScope

// Requests the programme guide for one channel from the repository.
internal class RequestEpgForChannel(
    private val repo: Repository,
    private val ch: LiveChannel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The coroutine scope is unused; only the channel id reaches the repository.
     */
    override suspend operator fun invoke(scope: CoroutineScope) { repo.requestEpg(ch.id) }
}
