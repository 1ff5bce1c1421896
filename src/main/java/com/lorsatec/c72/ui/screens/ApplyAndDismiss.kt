/*
 * Pushes the held power and frequency values to the view model, then runs the dismiss callback.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import kotlin.math.roundToInt

internal class ApplyAndDismiss(
    private val viewModel: StringListViewModel,
    private val onDismiss: () -> Unit,
    private val powerValue: MutableFloatState,
    private val selectedFrequency: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // roundToInt rounds to the nearest whole number, so a power value of 27.5 becomes 28.
        viewModel.setPower(powerValue.floatValue.roundToInt())
        viewModel.setFrequency(selectedFrequency.intValue)
        onDismiss()
    }
}
