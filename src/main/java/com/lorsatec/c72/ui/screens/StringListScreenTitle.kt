/*
 * Supplies the top bar title text as a composable with no receiver.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The top bar's title.
 */
val stringListScreenTitle: @Composable() (() -> Unit) = @Composable {
    Text("RFID Scanner")
}
