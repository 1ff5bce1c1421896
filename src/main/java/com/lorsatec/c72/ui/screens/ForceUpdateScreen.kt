/*
 * Draws the required-update screen from an UpdateState. It shows a progress bar while downloading
 * and a plain message while installing. After a failure it shows the error with a retry button,
 * and in every other state it shows an update button. Both buttons call the same onUpdate
 * callback, so the caller decides what each one does.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorsatec.c72.service.AppUpdateManager.UpdateState

/**
 * Blocks the app while a newer version is required: its button downloads and installs it.
 */
@Composable
fun ForceUpdateScreen(state: UpdateState, versionName: String, onUpdate: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Update required", style = MaterialTheme.typography.headlineSmall)
        Text("Version $versionName must be installed to go on.")
        when (state) {
            is UpdateState.Downloading -> {
                // progress is a percentage, while the bar takes a value from 0 to 1, so 45 becomes
                // 0.45.
                LinearProgressIndicator(progress = { state.progress / 100f }, modifier = Modifier.fillMaxWidth())
                Text("Downloading ${state.progress}%")
            }
            // No button is shown while installing, so the update cannot be started a second time
            // from this screen.
            UpdateState.Installing -> Text("Installing...")
            is UpdateState.Error -> {
                Text(state.message, color = MaterialTheme.colorScheme.error)
                Button(onClick = onUpdate, content = ComposableSingletonsStringListScreen.retryLabel)
            }
            else -> Button(onClick = onUpdate) { Text("Update Now") }
        }
    }
}
