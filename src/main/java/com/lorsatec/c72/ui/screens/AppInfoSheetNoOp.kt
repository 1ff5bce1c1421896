/*
 * Shared callback that does nothing, for actions with no effect.
 */
package com.lorsatec.c72.ui.screens

internal object AppInfoSheetNoOp : () -> Unit {
    override fun invoke() {}
}
