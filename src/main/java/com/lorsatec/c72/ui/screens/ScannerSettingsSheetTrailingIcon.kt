/*
 * Composable that draws the standard dropdown trailing icon, reading the shared expanded state so
 * the icon follows whether the menu is open.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ScannerSettingsSheetTrailingIcon(private val expanded: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
    }
}
