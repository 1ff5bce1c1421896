/*
 * Composable that announces an available update with its version name, in medium-weight body text
 * colored for a primary container.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorsatec.c72.service.AppUpdateManager

internal class AppInfoSheetUpdateAvailableText(private val state: AppUpdateManager.UpdateState) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The text is the fixed prefix "Update available: v" followed by versionName; state must
        // be UpdateAvailable or the cast throws before anything is drawn.
        Text(
            text = "Update available: v" + (state as AppUpdateManager.UpdateState.UpdateAvailable).versionName,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(16.dp)
        )
    }
}
