package com.lorsatec.c72.ui.screens

import com.lorsatec.c72.service.AppUpdateManager

/**
 * Progress is read on each call. For example, 45 becomes 0.45. The state must be Downloading.
 */
internal class AppInfoSheetDownloadProgress(private val state: AppUpdateManager.UpdateState) : () -> Float {
    override fun invoke(): Float {
        // Progress is a percentage; the indicator expects a 0..1 fraction
        return (state as AppUpdateManager.UpdateState.Downloading).progress / 100f
    }
}
