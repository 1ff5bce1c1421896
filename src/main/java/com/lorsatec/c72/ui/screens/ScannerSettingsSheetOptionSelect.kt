/*
 * Callback for one dropdown option that stores the option's integer as the selected frequency and
 * then closes the menu through the shared expanded state.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.Pair

internal class ScannerSettingsSheetOptionSelect(private val pair: Pair<Int, String>, private val selectedFrequency: MutableIntState, private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        selectedFrequency.intValue = pair.first
        expanded.value = false
    }
}
