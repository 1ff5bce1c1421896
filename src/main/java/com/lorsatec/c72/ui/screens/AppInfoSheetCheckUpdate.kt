/*
 * Callback that asks the view model to check for an app update.
 */
package com.lorsatec.c72.ui.screens

internal class AppInfoSheetCheckUpdate(private val viewModel: StringListViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.checkForUpdate()
    }
}
