/*
 * Click action passing the bound category's id to onSelectCategory when invoked.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Category

internal class SelectCategoryAction(private val onSelectCategory: (String) -> Unit, private val c: Category) : () -> Unit { override fun invoke() { onSelectCategory(c.id) } }
