/*
 * Renders device login from four StateFlows of LoginViewModel and hands control back through
 * onLoginSuccess. The screen does not start a first attempt itself. It only calls
 * loginWithDeviceIdentifiers again from its Try Again button, passing the current Context.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Device login: progress while it runs, the approval code while the device waits for approval,
 * the error otherwise; both of the last two can try again.
 */
@Composable
fun LoginScreen(viewModel: LoginViewModel, onLoginSuccess: () -> Unit) {
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val otp by viewModel.otp.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val context = LocalContext.current

    // Keyed on isLoggedIn, so the effect runs again on each change. It calls onLoginSuccess when
    // the flag turns true, and also on first composition if the flag is already true.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) onLoginSuccess()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Device Login", style = MaterialTheme.typography.headlineSmall)
        // Loading hides the code, the error and the button, so a second attempt cannot start while
        // one is running.
        if (isLoading) {
            CircularProgressIndicator()
            Text("Authorizing device...")
        } else {
            otp?.let {
                Text("Waiting for approval. Approval code:")
                Text(it.toString(), style = MaterialTheme.typography.displaySmall)
            }
            errorMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            // When the screen is neither loading nor holding a code or an error, only the title
            // shows and there is nothing to press.
            if (otp != null || errorMessage != null) {
                Button(onClick = { viewModel.loginWithDeviceIdentifiers(context) }) {
                    Text("Try Again")
                }
            }
        }
    }
}
