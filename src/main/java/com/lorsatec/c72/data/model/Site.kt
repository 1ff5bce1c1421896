/*
 * Holds a site name as Gson parses it; a missing name stays null.
 */
package com.lorsatec.c72.data.model

import com.google.gson.annotations.SerializedName

data class Site(
    @SerializedName("name")
    val name: String? = null
)
