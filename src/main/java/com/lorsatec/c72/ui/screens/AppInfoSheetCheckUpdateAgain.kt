/*
 * Callback that starts another update check through the view model.
 */
package com.lorsatec.c72.ui.screens

internal class AppInfoSheetCheckUpdateAgain(private val viewModel: StringListViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.checkForUpdate()
    }
}
