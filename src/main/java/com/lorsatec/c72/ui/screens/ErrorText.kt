/*
 * Shows an error message as padded text coloured for an error container; the ColumnScope receiver
 * means it can only be called inside a Column.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ErrorText(errorMessage: String) {
    Text(
        text = errorMessage,
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onErrorContainer
    )
}
