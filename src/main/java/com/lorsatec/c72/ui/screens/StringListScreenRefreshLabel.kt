/*
 * Supplies the Refresh button text as a RowScope lambda, so it drops into a button's content.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the settings sheet's device-info refresh button.
 */
val stringListScreenRefreshLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Refresh")
}
