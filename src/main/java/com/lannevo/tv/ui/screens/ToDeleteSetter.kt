/*
 * Callback that stores progress in toDelete, replacing whatever entry was marked before.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState
import com.lannevo.tv.data.WatchProgress

private class ToDeleteSetter(
    private val progress: WatchProgress,
    private val toDelete: MutableState<WatchProgress?>,
) : () -> Unit {
    override fun invoke() {
        toDelete.value = progress
    }
}
