package com.lannevo.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Featured
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.FocusMemory
import kotlinx.coroutines.CoroutineScope

/** Home list content: holds the captured state and builds the list in [homeTabListContent]. */
class HomeTabListContent(
    val firstList: List<*>,
    val secondList: List<*>,
    val thirdList: List<*>,
    val fourthList: List<*>,
    val fifthList: List<*>,
    val sixthList: List<*>,
    val seventhList: List<*>,
    val eighthList: List<*>,
    val contentFocus: FocusRequester,
    val scope: CoroutineScope,
    val repo: Repository,
    val ctx: Context,
    val onOpenSeries: (Int) -> Unit,
    val onOpenMovie: (Int) -> Unit,
    val featured: State<List<Featured>>,
    val catalog: Catalog,
    val mem: FocusMemory,
    val mutableState: MutableState<*>,
    val text: String,
    val ninthList: List<*>,
    val tenthList: List<*>,
    val eleventhList: List<*>,
    val callback: Function2<*, *, *>,
) : (LazyListScope) -> Any? {

    /**
     * Passes every captured value on in the order homeTabListContent declares, with the list scope
     * last. The lists share one type, so swapping two still compiles but fills the wrong rows.
     */
    override fun invoke(listScope: LazyListScope): Any? {
        // The result of homeTabListContent is returned unchanged to the caller.
        return homeTabListContent(
            firstList, secondList, thirdList, fourthList, fifthList, sixthList, seventhList, eighthList,
            contentFocus, scope, repo, ctx, onOpenSeries, onOpenMovie, featured, catalog, mem,
            mutableState, text, ninthList, tenthList, eleventhList, callback, listScope,
        )
    }
}
