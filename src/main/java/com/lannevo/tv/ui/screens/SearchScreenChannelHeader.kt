/*
 * Renders the Channels section header of the search results, reading the shared channel list state
 * so the count shown follows the list's current size.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.ui.components.SectionHeader

/** En-tête de la section Chaînes, avec le nombre de résultats. */
class SearchScreenChannelHeader(
    private val channelsState: MutableState<List<LiveChannel>>,
) {
    @Composable
    @Suppress("FunctionName")
    fun LazyItemScope.Body() {
        val channelList by channelsState

        // With three matching channels the header reads "Chaînes  ·  3", and an empty list shows
        // 0.
        SectionHeader("Chaînes  ·  ${channelList.size}")
    }
}
