/*
 * Adds two icon buttons to a row. Each button only sets a flag passed in by the caller to true,
 * and nothing here sets either flag back to false.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.TopBarActions(
    showAppInfo: MutableState<Boolean>,
    showSettings: MutableState<Boolean>
) {
    // The Info button sets showAppInfo to true; pressing it again while the flag is already true
    // changes nothing.
    IconButton(
        onClick = {
            showAppInfo.value = true
        }
    ) {
        Icon(
            Icons.Default.Info,
            contentDescription = "Info"
        )
    }
    // The Settings button sets showSettings on its own, so both flags can be true at the same
    // time.
    IconButton(
        onClick = {
            showSettings.value = true
        }
    ) {
        Icon(
            Icons.Default.Settings,
            contentDescription = "Settings"
        )
    }
}
