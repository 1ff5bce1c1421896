package com.lorsatec.c72.data.model

/**
 * Request data cho Login API (uplink)
 */
data class LoginRequest(
    val serial_number: String = "",
    val mac_address: String = "",
    val hardware_type: String = "chainway_c72",
    val latitude: Number = 0,
    val longitude: Number = 0
)
