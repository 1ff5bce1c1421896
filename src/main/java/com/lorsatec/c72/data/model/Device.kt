/*
 * Device record from the login payload: name and site may be null, while identifier and id default
 * to empty and zero.
 */
package com.lorsatec.c72.data.model

import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("identifier")
    val identifier: String = "",
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("site")
    val site: Site? = null
)
