/*
 * A click callback that sets the shared selected-tab state to index 1.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectTabOne(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 1
    }
}
