/*
 * A no-argument callback that asks the view model to delete the held tag by its tagId.
 */
package com.lorsatec.c72.ui.screens

import com.lorsatec.c72.data.model.RFIDTag

internal class DeleteTagAction(
    private val viewModel: StringListViewModel,
    private val item: RFIDTag
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteTag(item.tagId)
    }
}
