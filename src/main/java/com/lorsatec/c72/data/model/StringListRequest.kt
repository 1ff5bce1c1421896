package com.lorsatec.c72.data.model

/**
 * Body of v2/scan/process.
 */
data class StringListRequest(
    val data: List<TagItem>
)
