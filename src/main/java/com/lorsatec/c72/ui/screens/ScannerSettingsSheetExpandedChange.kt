/*
 * Callback that copies the dropdown's requested expanded flag into shared state, so Compose
 * recomposes with the menu open or closed.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.runtime.MutableState

internal class ScannerSettingsSheetExpandedChange(private val expanded: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(isExpanded: Boolean) {
        expanded.value = isExpanded
    }
}
