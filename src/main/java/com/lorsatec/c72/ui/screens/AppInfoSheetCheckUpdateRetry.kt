/*
 * Callback that reruns the update check through the view model.
 */
package com.lorsatec.c72.ui.screens

internal class AppInfoSheetCheckUpdateRetry(private val viewModel: StringListViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.checkForUpdate()
    }
}
