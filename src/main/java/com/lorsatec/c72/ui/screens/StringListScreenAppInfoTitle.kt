/*
 * Renders the app info heading in the theme's titleLarge style, so it follows any typography
 * change made in the theme.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Heading of the app info sheet.
 */
val stringListScreenAppInfoTitle: @Composable() (() -> Unit) = @Composable {
    Text("App Info", style = MaterialTheme.typography.titleLarge)
}
