/*
 * Supplies the Clear Tags button text as row content for a button slot.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Row-scoped label only; clearing is done by the button's owner.
 */
val stringListScreenClearTagsLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Clear Tags")
}
