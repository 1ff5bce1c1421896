/*
 * Composable that shows the message of an update error in body text, colored for an error
 * container, with 16 dp padding on every side.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorsatec.c72.service.AppUpdateManager

internal class AppInfoSheetErrorMessage(private val state: AppUpdateManager.UpdateState) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The cast throws a ClassCastException unless state is UpdateState.Error, so this should
        // only be built while the update state is an error; the column scope argument is not read.
        Text(
            text = (state as AppUpdateManager.UpdateState.Error).message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onErrorContainer,
            modifier = Modifier.padding(16.dp)
        )
    }
}
