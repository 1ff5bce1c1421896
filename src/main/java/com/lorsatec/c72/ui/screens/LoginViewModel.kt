/*
 * Signs the device in by sending two device identifiers and the current coordinates to the
 * repository's login call, and exposes the outcome as read-only state flows for the UI. Each call
 * to loginWithDeviceIdentifiers runs in viewModelScope. It clears the previous state, builds the
 * identifiers, reads location headers and awaits the login result. A non-zero OTP is published for
 * a further step; otherwise TokenManager stores the device and site names and isLoggedIn becomes
 * true.
 */
package com.lorsatec.c72.ui.screens

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorsatec.c72.data.model.LoginRequest
import com.lorsatec.c72.data.repository.RFIDRepository
import com.lorsatec.c72.data.repository.TokenManager
import io.sentry.android.core.SentryLogcatAdapter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.getLocationHeader

class LoginViewModel @Inject constructor(
    private val repository: RFIDRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn = _isLoggedIn.asStateFlow()

    private val _otp=MutableStateFlow<Int?>(null)
    val otp = _otp.asStateFlow()

    /**
     * Becomes true once the first attempt finishes, whatever the outcome, and nothing here resets
     * it.
     */
    private val _loginAttempted = MutableStateFlow(false)
    val loginAttempted = _loginAttempted.asStateFlow()

    fun loginWithDeviceIdentifiers(context: Context) {
        viewModelScope.launch {
          try {
              // Resetting before each attempt keeps an error or OTP from an earlier call from
              // showing during a retry.
              _isLoading.value = true
              _errorMessage.value = null
              _otp.value=null
                val (androidId, fallbackSerial) = getTwoStableDeviceIdentifiers(context)

              Log.d("DeviceAuth","fallbackSerial: $fallbackSerial | androidId: $androidId")

              // get location from location headers
              val locationHeaders = getLocationHeader(context)
              Log.d("location headers",locationHeaders.toString())
              // Missing or unparsable header values become 0.0, so "abc" or an absent key sends
              // latitude 0.0.
              val lat = locationHeaders.get("X-Latitude")?.toDoubleOrNull()?: 0.0
              val long = locationHeaders.get("X-Longitude")?.toDoubleOrNull()?: 0.0
                // The Build-based string is passed before the Android ID, in that positional
                // order.
                val result = repository.login(LoginRequest(fallbackSerial, androidId,"chainway_c72",lat,long))
                               Log.d("API_RESPONSE FROM SerVEr iS", result.toString())


                // A failed Result shows a fixed message and drops its cause.
                if(result.isSuccess) {
                    val loginResponse = result.getOrThrow()

                    Log.d("API_RESPONSE OTP", loginResponse.otp.toString())
                    // Zero means no code is needed. Any other value, such as 4821, is published
                    // and isLoggedIn stays false.
                    if (loginResponse.otp != 0 ) {
                        _otp.value = loginResponse.otp
                        _isLoggedIn.value = false
                    } else {
                      // Null device or site names are stored as empty strings.
                      val deviceName = loginResponse.device.name ?: ""
                        val siteName = loginResponse.device.site?.name ?: ""
                        tokenManager.saveDeviceInfo(deviceName, siteName)
                        _isLoggedIn.value = true
                    }
                }else{
                    _errorMessage.value = "Device not authorized"
                }

            } catch (e: Exception) {
             // Any exception thrown in the try block lands here. It is reported, and its message,
             // or a default, is shown.
             SentryLogcatAdapter.e("LoginViewModel","login failed: $e")
                _errorMessage.value = e.message ?: "Unknown error occurred"
                _isLoggedIn.value=false

            }
            finally {
                // The finally block runs on success, failure and exception, so loading always
                // clears.
                _isLoading.value = false
                _loginAttempted.value = true
            }
        }
    }

    // Two stable identifiers for device authentication
    // Primary: ANDROID_ID
    // Fallback: Build info concatenation

    fun getTwoStableDeviceIdentifiers(context: Context): Pair<String, String> {
        // 1. Primary: Android ID
        val primaryIdentifier = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // 2. Fallback: Build info (Board + Brand + Device + Hardware + Manufacturer + Model + Product)
        val fallbackIdentifier = buildString {
            // The seven values are appended without separators, so devices with identical Build
            // values produce the same string.
            append(Build.BOARD)
            append(Build.BRAND)
            append(Build.DEVICE)
            append(Build.HARDWARE)
            append(Build.MANUFACTURER)
            append(Build.MODEL)
            append(Build.PRODUCT)
        }

        return Pair(primaryIdentifier, fallbackIdentifier)
    }


}
