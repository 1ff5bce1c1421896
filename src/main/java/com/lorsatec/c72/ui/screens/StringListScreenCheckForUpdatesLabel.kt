/*
 * Supplies the Check for Updates button text as a RowScope lambda for a button's content slot.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label only; the check itself belongs to the caller.
 */
val stringListScreenCheckForUpdatesLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Check for Updates")
}
