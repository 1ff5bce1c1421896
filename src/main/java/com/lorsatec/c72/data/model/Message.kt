/*
 * Maps a JSON object with keys latitude, longitude, tags.0 and tags.1, each a string list. The
 * dotted names are literal keys, not nested paths.
 */
package com.lorsatec.c72.data.model

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("latitude")
    val latitude: List<String> = listOf(),
    @SerializedName("longitude")
    val longitude: List<String> = listOf(),
    @SerializedName("tags.0")
    val tags0: List<String> = listOf(),
    @SerializedName("tags.1")
    val tags1: List<String> = listOf()
)
