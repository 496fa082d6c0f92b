/*
 * Holds three nullable category strings as Compose snapshot state, so composition that reads one
 * recomposes when it is reassigned. Each starts as null.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ShellState {
    var movieCat by mutableStateOf<String?>(null)
    var seriesCat by mutableStateOf<String?>(null)
    var liveCat by mutableStateOf<String?>(null)
}
