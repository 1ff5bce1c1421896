/*
 * Composable that renders the label half of an option pair as the text of a dropdown item.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlin.Pair

internal class ScannerSettingsSheetOptionText(private val pair: Pair<Int, String>) {
    @Composable
    operator fun invoke() {
        Text(text = pair.second)
    }
}
