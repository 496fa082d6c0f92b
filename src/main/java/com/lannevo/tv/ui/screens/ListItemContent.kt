/*
 * Draws a chip for the platform group at an index. The chip is marked selected when
 * selectedCategory equals that platform's id string, and a click reports the same string.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lannevo.tv.data.PlatformGroup
import com.lannevo.tv.ui.components.LannevoChip

class ListItemContent(private val items: List<PlatformGroup>, private val selectedCategory: String?, private val onSelectCategory: (String) -> Unit) { @Composable operator fun invoke(scope: LazyItemScope, index: Int) { val g = items[index]
        // A platform with id 7 gives plat:7.
        val id = "plat:${g.platform.id}"
        LannevoChip(g.platform.name, selected = selectedCategory == id, onClick = { onSelectCategory(id) }) } }
