/*
 * Shows the message for an update check that found nothing newer, as column content in medium
 * weight.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Column content for the no-update result; the green is a fixed color, so it does not change with
 * the theme's color scheme.
 */
val stringListScreenUpToDateText: @Composable() (ColumnScope.() -> Unit) = @Composable {
    // The padding applies on all four sides, so the message sits 16dp in from the column edges and
    // 16dp from the items above and below it.
    Text(
        "You're up to date!",
        style = MaterialTheme.typography.bodyMedium,
        color = Color(0xFF2E7D32),
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(16.dp),
    )
}
