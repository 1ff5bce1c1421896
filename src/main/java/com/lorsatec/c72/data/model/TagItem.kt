package com.lorsatec.c72.data.model

/**
 * One tag as the scan API takes it; the EPC is sent as the barcode.
 */
data class TagItem(
    val barcode: String,
    val timestamp: Long,
    val latitude: Double? = null,
    val longitude: Double? = null
)
