/*
 * Outer login envelope, where status is a success flag, message a free-text string, and data holds
 * the token and device.
 */
package com.lorsatec.c72.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status")
    val status: Boolean = false
)
