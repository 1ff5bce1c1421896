/*
 * Supplies the Apply Settings button text as a RowScope lambda, the content type that Material
 * buttons take.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The extra 4dp vertical padding makes this button taller than ones with bare labels.
 */
val stringListScreenApplySettingsLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    // Only vertical padding is added, so the label's width and horizontal placement still come
    // from the button.
    Text(
        "Apply Settings",
        modifier = Modifier.padding(vertical = 4.dp),
    )
}
