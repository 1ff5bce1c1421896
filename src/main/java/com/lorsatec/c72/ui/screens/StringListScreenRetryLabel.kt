/*
 * Supplies the Retry button text as row content for a button slot.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label only; what gets retried is decided by the caller.
 */
val stringListScreenRetryLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Retry")
}
