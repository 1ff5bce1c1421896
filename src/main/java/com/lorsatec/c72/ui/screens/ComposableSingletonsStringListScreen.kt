package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each slot is one val on an object, so every use shares a single lambda instance. Property
 * numbers differ from source names: lambda2 is stringListScreenLambda6, and lambda10 is
 * stringListScreenLambda2.
 */
internal object ComposableSingletonsStringListScreen {
    val lambda1: @Composable() (() -> Unit) = stringListScreenLambda1
    val lambda2: @Composable() (() -> Unit) = stringListScreenLambda6
    val lambda3: @Composable() (() -> Unit) = stringListScreenLambda7
    val lambda4: @Composable() (RowScope.() -> Unit) = stringListScreenLambda8
    val lambda5: @Composable() (RowScope.() -> Unit) = stringListScreenLambda9
    val lambda6: @Composable() (RowScope.() -> Unit) = stringListScreenLambda10
    val lambda7: @Composable() (() -> Unit) = stringListScreenLambda11
    val lambda8: @Composable() (RowScope.() -> Unit) = stringListScreenLambda12
    val lambda9: @Composable() (RowScope.() -> Unit) = stringListScreenLambda13
    /**
     * Only this slot takes ColumnScope content, so it must go into a column slot.
     */
    val lambda10: @Composable() (ColumnScope.() -> Unit) = stringListScreenLambda2
    val lambda11: @Composable() (RowScope.() -> Unit) = stringListScreenLambda3
    val lambda12: @Composable() (RowScope.() -> Unit) = stringListScreenLambda4
    val lambda13: @Composable() (RowScope.() -> Unit) = stringListScreenLambda5
}
