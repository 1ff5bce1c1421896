/*
 * Callback that closes the dropdown by setting the shared expanded state to false.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.runtime.MutableState

internal class ScannerSettingsSheetDismiss(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
