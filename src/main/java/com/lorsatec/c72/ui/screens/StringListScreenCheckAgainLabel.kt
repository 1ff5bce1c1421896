/*
 * Supplies the Check Again button text as a RowScope lambda that button content slots accept.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Row-scoped so it fits a button's content slot; label only.
 */
val stringListScreenCheckAgainLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Check Again")
}
