package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Platform
import com.lannevo.tv.data.PlatformGroup

/**
 * Captures every argument so libraryTabLambda20 can be called again with the same inputs. Only the
 * Composer and Int given to invoke change between calls, and they are passed after bits, bits1 and
 * bits2.
 */
class LibraryTabLambda20(
    private val title: String,
    private val favKeyPrefix: String,
    private val categories: List<Category>,
    private val allLabel: String,
    private val selected: String?,
    private val favs: Set<String>,
    private val platformOf: (Category) -> Platform?,
    private val onSelect: (String?) -> Unit,
    private val firstFocus: FocusRequester,
    private val platformGroups: List<PlatformGroup>,
    private val onToggleFav: (String) -> Unit,
    private val modifier: Modifier,
    private val bits: Int,
    private val bits1: Int,
    private val bits2: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(p1: Composer, p2: Int) = libraryTabLambda20(title, favKeyPrefix, categories, allLabel, selected, favs, platformOf, onSelect, firstFocus, platformGroups, onToggleFav, modifier, bits, bits1, bits2, p1, p2)
}
