/*
 * Fills the screen with the primary colour and a spinner, and hands over as soon as its flag is
 * true.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Covers the screen until isLoading (MainActivity passes loginAttempted) turns true, then calls
 * onSplashFinished.
 */
@Composable
fun SplashScreen(isLoading: Boolean, onSplashFinished: () -> Unit) {
    // Runs again whenever isLoading changes. If the flag is already true on first composition,
    // onSplashFinished runs at once; a change back to false calls nothing.
    LaunchedEffect(isLoading) {
        if (isLoading) onSplashFinished()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.primary),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Text and spinner use onPrimary so they stay readable on the primary background.
        Text("RFID Scanner", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onPrimary)
        CircularProgressIndicator(color = MaterialTheme.colorScheme.onPrimary)
    }
}
