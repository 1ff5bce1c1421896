/*
 * Supplies the settings gear icon as a shared composable with no receiver, so any plain icon slot
 * can host it unchanged.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * No-argument icon slot; the content description is what screen readers announce.
 */
val stringListScreenScannerSettingsIcon: @Composable() (() -> Unit) = @Composable {
    Icon(Icons.Default.Settings, contentDescription = "Scanner Settings")
}
