package com.lorsatec.c72.data.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of v2/scan/process; a refused batch carries its per-field validation errors.
 */
data class SendTagResponse(
    @SerializedName("status")
    val status: Boolean = false,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("errors")
    val errors: Message? = null
)
