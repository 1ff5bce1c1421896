/*
 * Supplies the Download & Install button text as a RowScope lambda for a button's content slot.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label only; the download and install action belongs to the caller.
 */
val stringListScreenDownloadAndInstallLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Download & Install")
}
