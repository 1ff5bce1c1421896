/*
 * Draws a read-only text field that shows the chosen frequency label, with a dropdown of frequency
 * options below it. Picking an option writes its Int code into selectedFrequency and closes the
 * menu. The expanded flag and selectedFrequency are both passed in by the caller.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun ExposedDropdownMenuBoxScope.ExposedMenuBoxContent(
    selectedLabel: String,
    expanded: MutableState<Boolean>,
    frequencyOptions: List<Pair<Int, String>>,
    selectedFrequency: MutableIntState
) {
    // With readOnly set and an empty onValueChange, typing never changes the field; its text only
    // changes when the caller passes a new selectedLabel.
    OutlinedTextField(
        value = selectedLabel,
        onValueChange = {},
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        readOnly = true,
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
        }
    )
    // Tapping outside the menu only closes it and leaves selectedFrequency unchanged.
    ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        // In each pair, first is the code stored on click and second is the label shown; choosing
        // a pair whose first is 2 sets selectedFrequency to 2.
        frequencyOptions.forEach { option ->
            DropdownMenuItem(
                text = {
                    Text(
                        option.second
                    )
                },
                onClick = {
                    selectedFrequency.intValue = option.first
                    expanded.value = false
                }
            )
        }
    }
}
