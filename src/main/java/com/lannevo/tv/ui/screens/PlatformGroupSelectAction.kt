package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.PlatformGroup

// Selects the group's platform as a "plat:<id>" category.
private class PlatformGroupSelectAction(
    private val onSelectCategory: (String) -> Unit,
    private val group: PlatformGroup
) : () -> Unit {

    /**
     * This prefix must match the "plat:" that platform rows strip before lookup.
     */
    override fun invoke() = onSelectCategory("plat:" + group.platform.id)
}
