/*
 * Callback that passes the URL from an UpdateAvailable state to the view model to download and
 * install; any other state fails the cast.
 */
package com.lorsatec.c72.ui.screens

import com.lorsatec.c72.service.AppUpdateManager

internal class AppInfoSheetInstallUpdate(private val viewModel: StringListViewModel, private val state: AppUpdateManager.UpdateState) : () -> Unit {
    override fun invoke() {
        viewModel.downloadAndInstallUpdate((state as AppUpdateManager.UpdateState.UpdateAvailable).url)
    }
}
