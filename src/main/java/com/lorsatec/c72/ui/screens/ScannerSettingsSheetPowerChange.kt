/*
 * Callback that writes each power value it receives into shared float state.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.runtime.MutableFloatState

internal class ScannerSettingsSheetPowerChange(private val powerValue: MutableFloatState) : (Float) -> Unit {
    override fun invoke(power: Float) {
        powerValue.floatValue = power
    }
}
