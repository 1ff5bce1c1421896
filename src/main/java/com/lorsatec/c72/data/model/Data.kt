/*
 * Login payload where the JSON accessToken field lands in token, next to the device record and an
 * otp number.
 */
package com.lorsatec.c72.data.model

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("accessToken")
    val token: String = "",
    @SerializedName("device")
    val device: Device = Device(),
    @SerializedName("otp")
    val otp: Int = 0
)
