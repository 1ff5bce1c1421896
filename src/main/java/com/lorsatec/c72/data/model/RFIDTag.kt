package com.lorsatec.c72.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One scanned tag, stored once per EPC. Columns in the order RFIDTagDao_Impl binds and reads them.
 */
@Entity(tableName = "rfid_tags")
data class RFIDTag(
    @PrimaryKey
    val tagId: String,
    val timestamp: Long = System.currentTimeMillis(),
    val sendStatus: SendStatus = SendStatus.NOT_SENT,
    val latitude: Double? = null,
    val longitude: Double? = null
)
