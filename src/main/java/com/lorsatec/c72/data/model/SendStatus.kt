/*
 * RFIDTag starts as NOT_SENT, and TagSyncService picks NOT_SENT tags to send.
 */
package com.lorsatec.c72.data.model

enum class SendStatus { SENT, NOT_SENT }
