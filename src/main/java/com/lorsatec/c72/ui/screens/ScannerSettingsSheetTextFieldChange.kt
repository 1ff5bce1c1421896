/*
 * Change handler that discards every edit to the text field.
 */
package com.lorsatec.c72.ui.screens

internal object ScannerSettingsSheetTextFieldChange : (String) -> Unit {
    override fun invoke(it: String) {}
}
