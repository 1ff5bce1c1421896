/*
 * Gathers the string list screen's composable content lambdas into one internal object that
 * callers read by name; each val only holds a reference to a top-level lambda declared in this
 * same package.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each slot is one val on an object, so every use shares a single lambda instance.
 */
internal object ComposableSingletonsStringListScreen {
    /**
     * The vals are set when the object is first accessed, and each keeps whatever reference its
     * top-level lambda holds at that moment.
     */
    val title: @Composable() (() -> Unit) = stringListScreenTitle
    val appInfoIcon: @Composable() (() -> Unit) = stringListScreenAppInfoIcon
    val scannerSettingsIcon: @Composable() (() -> Unit) = stringListScreenScannerSettingsIcon
    /**
     * A RowScope receiver means this lambda can only be invoked from inside row content.
     */
    val clearTagsLabel: @Composable() (RowScope.() -> Unit) = stringListScreenClearTagsLabel
    val applySettingsLabel: @Composable() (RowScope.() -> Unit) = stringListScreenApplySettingsLabel
    val refreshLabel: @Composable() (RowScope.() -> Unit) = stringListScreenRefreshLabel
    val appInfoTitle: @Composable() (() -> Unit) = stringListScreenAppInfoTitle
    val checkForUpdatesLabel: @Composable() (RowScope.() -> Unit) = stringListScreenCheckForUpdatesLabel
    val checkingForUpdates: @Composable() (RowScope.() -> Unit) = stringListScreenCheckingForUpdates
    /**
     * This is the only slot with a ColumnScope receiver, so it must be called from column content
     * rather than row content.
     */
    val upToDateText: @Composable() (ColumnScope.() -> Unit) = stringListScreenUpToDateText
    val checkAgainLabel: @Composable() (RowScope.() -> Unit) = stringListScreenCheckAgainLabel
    val downloadAndInstallLabel: @Composable() (RowScope.() -> Unit) = stringListScreenDownloadAndInstallLabel
    val retryLabel: @Composable() (RowScope.() -> Unit) = stringListScreenRetryLabel
}
