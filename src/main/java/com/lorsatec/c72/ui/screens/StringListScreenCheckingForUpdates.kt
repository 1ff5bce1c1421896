/*
 * Shows that an update check is in progress as row content: a spinner followed by its label, laid
 * out left to right by the caller's Row.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Row content for the busy state: an 18dp spinner with a 2dp stroke, an 8dp gap, then the label.
 */
val stringListScreenCheckingForUpdates: @Composable() (RowScope.() -> Unit) = @Composable {
    // No progress value is passed, so the spinner is indeterminate; the small size and thin stroke
    // keep it close to text height.
    CircularProgressIndicator(
        modifier = Modifier.size(18.dp),
        strokeWidth = 2.dp,
    )
    Spacer(Modifier.width(8.dp))
    Text("Checking for updates...")
}
