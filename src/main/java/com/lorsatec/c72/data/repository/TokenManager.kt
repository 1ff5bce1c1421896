/*
 * Stores the auth token, the time it was saved, and the device and site names in one private
 * preferences file. isTokenValid judges the token only by the age of that saved time, so it
 * returns true only after saveToken has run.
 */
package com.lorsatec.c72.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TokenManager @Inject constructor(private val context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        val currentTime = System.currentTimeMillis()
        // The KTX edit block applies asynchronously by default. Both keys go in the same edit, so
        // the token and its timestamp change together.
        sharedPreferences.edit {
            putString(KEY_TOKEN, token)
            putLong(KEY_TOKEN_TIMESTAMP, currentTime)
        }
    }

    fun getToken(): String? {
        return sharedPreferences.getString(KEY_TOKEN, null)
    }

    fun isTokenValid(): Boolean {
        val timestamp = sharedPreferences.getLong(KEY_TOKEN_TIMESTAMP, 0)
        val currentTime = System.currentTimeMillis()
        // This is 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an Int.
        val twentyFourHours = 24 * 60 * 60 * 1000

        // A missing timestamp reads as 0 and fails. A token saved 23 hours ago passes, but one
        // saved exactly 24 hours ago does not.
        return timestamp > 0 && (currentTime - timestamp) < twentyFourHours
    }

    fun saveDeviceInfo(name:String,siteName:String){
        with(sharedPreferences.edit()) {
            putString(KEY_DEVICE_NAME, name)
            putString(KEY_SITE_NAME, siteName)
            apply()
        }
    }

    /**
     * Absent keys yield an empty string, never null.
     */
    fun getDeviceName(): String { return sharedPreferences.getString(KEY_DEVICE_NAME, "") ?: "" }
    fun getSiteName(): String { return sharedPreferences.getString(KEY_SITE_NAME, "") ?: "" }

    companion object {
        private const val PREFS_NAME = "token_prefs"
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_TOKEN_TIMESTAMP = "token_timestamp"
        private const val KEY_DEVICE_NAME = "device_name"
        private const val KEY_SITE_NAME = "site_name"
    }

}
