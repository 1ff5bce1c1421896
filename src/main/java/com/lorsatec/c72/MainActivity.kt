/*
 * Hosts the app's single Compose screen and connects Android lifecycle and hardware key events to
 * location tracking, a keep-alive service and RFID scanning. On creation it starts the keep-alive
 * service and asks for location permission, then composes a gate. A pending forced update blocks
 * everything; otherwise the device login runs, and either the login screen or the scanning list is
 * shown under a splash overlay. The list's view model is stored in a field once the user is logged
 * in, so resume, stop and key handlers can reach it. Location updates start on resume and stop on
 * pause.
 */
package com.lorsatec.c72

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorsatec.c72.service.AppKeepAliveService
import com.lorsatec.c72.service.AppUpdateManager
import com.lorsatec.c72.ui.screens.ForceUpdateScreen
import com.lorsatec.c72.ui.screens.LoginScreen
import com.lorsatec.c72.ui.screens.LoginViewModel
import com.lorsatec.c72.ui.screens.SplashScreen
import com.lorsatec.c72.ui.screens.StringListScreen
import com.lorsatec.c72.ui.screens.StringListViewModel
import com.lorsatec.c72.ui.theme.RFIDScannerApplicationTheme
import com.lorsatec.c72.utils.LocationManager
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Filled by Hilt during onCreate, so these must not be read before super.onCreate has run.
     */
    @Inject lateinit var appUpdateManager: AppUpdateManager
    @Inject lateinit var locationManager: LocationManager

    /**
     * Stays null until the logged-in branch is first composed, so every lifecycle and key call on
     * it is skipped before login.
     */
    private var stringListViewModel: StringListViewModel? = null

    private val TAG = "MainActivity"

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity starts. A permission missing from the result map counts as denied through the elvis
     * default.
     */
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false

        // Granting either fine or coarse location is enough to go on; only a double denial is
        // logged and stops here.
        if (!fineLocationGranted && !coarseLocationGranted) {
            SentryLogcatAdapter.w(TAG, "Location permission denied")
        } else {
            // If location services are switched off, the user is sent to settings instead of
            // starting updates; onResume checks again when they return.
            if (!locationManager.isLocationEnabled()) {
                locationManager.openLocationSettings()
            } else {
                locationManager.startLocationUpdates()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        startKeepAliveService()
        requestLocationPermission()
        setContent {
            RFIDScannerApplicationTheme {
                var showSplash by remember { mutableStateOf(true) }
                var updatePending by remember { mutableStateOf(false) }
                var pendingVersionName by remember { mutableStateOf("") }
                var pendingUrl by remember { mutableStateOf("") }
                val updateState by appUpdateManager.updateState.collectAsState()

                // Runs once when this composition starts; a null result means no update is needed,
                // and the gate stays open.
                LaunchedEffect(Unit) {
                    val info = appUpdateManager.checkForUpdate()
                    if (info != null) {
                        updatePending = true
                        pendingVersionName = info.versionName
                        pendingUrl = info.url
                    }
                }

                // Returning early skips the rest of the composition, so no login view model or
                // login attempt is created while an update is pending.
                if (updatePending) {
                    // The download coroutine is tied to this composition and is cancelled if the
                    // update screen leaves it.
                    val scope = rememberCoroutineScope()
                    ForceUpdateScreen(
                        state = updateState,
                        versionName = pendingVersionName,
                        onUpdate = { scope.launch { appUpdateManager.downloadAndInstall(pendingUrl) } },
                    )
                    return@RFIDScannerApplicationTheme
                }

                val viewModel: LoginViewModel = hiltViewModel()
                val loginAttempted by viewModel.loginAttempted.collectAsState()
                val isLoggedIn by viewModel.isLoggedIn.collectAsState()

                // Starts the device login once; its outcome reaches this UI only through the
                // loginAttempted and isLoggedIn flows.
                LaunchedEffect(Unit) {
                    viewModel.loginWithDeviceIdentifiers(context = this@MainActivity)
                }


                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    if (!isLoggedIn) {
                        LoginScreen(
                            viewModel = viewModel,
                            onLoginSuccess = { /* Login successful, isLoggedIn will update */ }
                        )
                    } else {
                        // Created on the first logged-in composition and reused afterwards, so the
                        // lifecycle and key handlers always talk to the same instance.
                        if (stringListViewModel == null) {
                            stringListViewModel = hiltViewModel<StringListViewModel>()
                        }
                        StringListScreen(
                            viewModel = stringListViewModel!!,
                            modifier = Modifier.padding(innerPadding)
                        )
                    }
                }

                // Composed after the Scaffold so it draws on top of it, and removed for good once
                // onSplashFinished clears the flag.
                if (showSplash) {
                    SplashScreen(
                        isLoading = loginAttempted,
                        onSplashFinished = { showSplash = false }
                    )
                }
            }
        }
    }

    private fun requestLocationPermission() {
        val fineLocationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val coarseLocationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Skips the prompt only when both permissions are held; with just one of them the user is
        // asked for both again.
        if (fineLocationGranted && coarseLocationGranted) {
            if (!locationManager.isLocationEnabled()) {
                locationManager.openLocationSettings()
            } else {
                locationManager.startLocationUpdates()
            }
        } else {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, because the user may be coming back from the settings screen
        // or from a permission dialog.
        if (locationManager.hasLocationPermission()) {
            if (!locationManager.isLocationEnabled()) {
                locationManager.openLocationSettings()
            } else {
                locationManager.startLocationUpdates()
            }
        }
        // RFID is reinitialized on each resume, even when location permission is missing.
        stringListViewModel?.reinitializeRFID()
        Log.d(TAG, "onResume: Re-initialized RFID")
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the start in onResume, so updates run only while the activity is in the
        // foreground.
        locationManager.stopLocationUpdates()
        Log.d(TAG, "onPause: Stopped location updates")
    }

    override fun onStop() {
        super.onStop()
        // Scanning stops as soon as the activity is no longer visible, even if the trigger key is
        // still held down.
        stringListViewModel?.stopScanning()
        Log.d(TAG, "onStop: Stopped scanning")
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is recreated for a configuration change, so the
        // keep-alive service survives rotation and stops only when the activity really ends.
        if (isFinishing) {
            stopKeepAliveService()
            Log.d(TAG, "onDestroy: User is leaving, stopped keep-alive service")
        }
        Log.d(TAG, "onDestroy: Cleaned up")
    }

    private fun startKeepAliveService() {
        val serviceIntent = Intent(this, AppKeepAliveService::class.java)
        // From API 26 on, a service started in the background must be started with
        // startForegroundService and must then call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
        Log.d(TAG, "Started keep-alive service")
    }

    private fun stopKeepAliveService() {
        val serviceIntent = Intent(this, AppKeepAliveService::class.java)
        stopService(serviceIntent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(TAG, "onKeyDown: $keyCode") // Log the key code for debugging
        return when (keyCode) {
            // Key code 293 starts scanning and is consumed; every other key falls through to the
            // default handling.
            293-> {
                stringListViewModel?.startScanning()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(TAG, "onKeyUp: $keyCode") // Log the key code for debugging
        return when (keyCode) {
            // Releasing the same key stops scanning, so scanning lasts only as long as the key is
            // held.
            293-> {
                stringListViewModel?.stopScanning()
                true
            }

            else -> super.onKeyUp(keyCode, event)
        }
    }
}
