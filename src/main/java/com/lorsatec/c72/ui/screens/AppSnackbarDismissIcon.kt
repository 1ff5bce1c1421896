/*
 * Composable that draws a small 16 dp close icon for dismissing a snackbar, tinted from the
 * snackbar's content color.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class AppSnackbarDismissIcon(private val contentColor: Color) {
    @Composable
    operator fun invoke() {
        // The tint keeps the content color at 60% opacity, and the content description gives
        // accessibility services the label "dismiss".
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "dismiss",
            modifier = Modifier.size(16.dp),
            tint = contentColor.copy(alpha = 0.6f)
        )
    }
}
