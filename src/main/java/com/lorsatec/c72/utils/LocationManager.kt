/*
 * Keeps the device's latest known position in a StateFlow, fed by the fused location provider.
 * Continuous updates, the one-shot lookups and the last-known-location listener all write to that
 * same flow. startLocationUpdates checks permission and providers, then registers a repeating
 * callback, and stopLocationUpdates removes it. getFreshLocation and getLocationOnce are suspend
 * lookups that try sources in different orders, each through tryGetLocationWithPriority, which
 * waits for one callback result under a timeout. Lookup failures come back as null, but a
 * cancelled caller gets its cancellation rethrown.
 */
package com.lorsatec.c72.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

@Singleton
class LocationManager @Inject constructor(
    private val context: Context
) {
    /**
     * Created once at construction from the injected context, and shared by the update and
     * one-shot code paths.
     */
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Null until the first fix from any source arrives, and never reset to null afterwards;
     * readers get it through currentLocation or getCurrentLocation.
     */
    private val _currentLocation = MutableStateFlow<Location?>(null)
    val currentLocation: StateFlow<Location?> = _currentLocation.asStateFlow()

    /**
     * Non-null only while continuous updates are registered, and stopLocationUpdates clears it, so
     * it also marks whether updates are running.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Rebuilt on each start and only read inside startLocationUpdates.
     */
    private var locationRequest: LocationRequest? = null

    // Maximum age of a cached location that still counts as fresh
    private val MAX_LOCATION_AGE_MS = 3000L // 3 seconds

    /* =========================
       BASIC SYSTEM CHECKS
       ========================= */

    fun isInternetAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, which counts as no internet here.
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Either provider is enough, so a device with GPS off but network location on still counts as
     * enabled.
     */
    fun isLocationEnabled(): Boolean {
        val manager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
    }

    fun isGpsEnabled(): Boolean {
        val manager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
    }

    fun isNetworkLocationEnabled(): Boolean {
        val manager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        return manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Either a fine or a coarse grant is enough to proceed.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ) == PackageManager.PERMISSION_GRANTED
    }

    fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and
        // the injected context is not known to be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Returns silently without permission; with location off it opens settings and registers
     * nothing, so the caller must start again after the user enables a provider.
     */
    fun startLocationUpdates() {
        if (!hasLocationPermission()) return
        if (!isLocationEnabled()) {
            openLocationSettings()
            return
        }

        // Balanced accuracy when network location is usable, otherwise GPS if available
        val priority = when {
            // For example, internet plus the network provider gives balanced; GPS alone gives high
            // accuracy; network enabled with no internet and GPS off falls to the final branch.
            isInternetAvailable() && isNetworkLocationEnabled() ->
                Priority.PRIORITY_BALANCED_POWER_ACCURACY

            isGpsEnabled() ->
                Priority.PRIORITY_HIGH_ACCURACY

            else ->
                Priority.PRIORITY_BALANCED_POWER_ACCURACY
        }

        // Asks for a fix every 5 s, accepts them as often as every 2 s, and lets the provider
        // batch delivery for up to 10 s.
        locationRequest =
            LocationRequest.Builder(priority, 5_000L) // 5 seconds
                .setMinUpdateIntervalMillis(2_000L) // 2 seconds
                .setMaxUpdateDelayMillis(10_000L)
                .build()

        // A callback from an earlier start is removed first, so no registration is left behind.
        stopLocationUpdates()
        // Only the newest fix of each delivered batch is published.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                super.onLocationResult(result)
                result.lastLocation?.let {
                    _currentLocation.value = it
                }
            }
        }

        // Both values were just assigned, so the registration always runs at this point.
        locationCallback?.let { callback ->
            locationRequest?.let { req ->
                fusedLocationClient.requestLocationUpdates(
                    req,
                    callback,
                    context.mainLooper
                )
            }
        }

        // Also try to get last location immediately
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            location?.let {
                // A null last location, meaning no cached fix, leaves the flow unchanged.
                _currentLocation.value = it
            }
        }
    }

    /**
     * Does nothing when no callback is registered.
     */
    fun stopLocationUpdates() {
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
            locationCallback = null
        }
    }

    /**
     * Returns the cached value only and starts no request.
     */
    fun getCurrentLocation(): Location? = _currentLocation.value

    /* =========================
       VERIFICATION HELPERS (C72)
       ========================= */

    private fun isLocationFresh(location: Location): Boolean {
        // Age is wall-clock time minus the fix time: a fix at T read at T+2500 ms is fresh, at
        // T+3001 ms it is stale, and a fix dated in the future gives a negative age and is also
        // stale.
        val age = System.currentTimeMillis() - location.time
        return age >= 0 && age <= MAX_LOCATION_AGE_MS
    }

    /*
     * VERIFICATION MODE:
     * - Returns the cached location only if it is fresh
     * - Otherwise requests GPS first, then network
     */
    suspend fun getFreshLocation(): Location? {
        // Unlike startLocationUpdates, this never opens settings; it just returns null.
        if (!hasLocationPermission() || !isLocationEnabled()) return null

        return try {
            // 1️⃣ First check if we have a recent location
            val currentLoc = _currentLocation.value
            // A cached fix at most 3 s old is returned without any request to the provider.
            if (currentLoc != null && isLocationFresh(currentLoc)) {
                return currentLoc
            }

            // 2️⃣ Try to get current location with high accuracy
            if (isGpsEnabled()) {
                // GPS gets up to 10 s, then network up to 5 s, so a full miss takes about 15 s
                // before null.
                val highAccLocation = tryGetLocationWithPriority(
                    Priority.PRIORITY_HIGH_ACCURACY,
                    10_000L
                )
                if (highAccLocation != null) {
                    _currentLocation.value = highAccLocation
                    return highAccLocation
                }
            }

            // 3️⃣ Fallback to balanced accuracy
            if (isInternetAvailable() && isNetworkLocationEnabled()) {
                val balancedLocation = tryGetLocationWithPriority(
                    Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                    5_000L
                )
                if (balancedLocation != null) {
                    _currentLocation.value = balancedLocation
                    return balancedLocation
                }
            }

            null
        } catch (e: Exception) {
            // ensureActive rethrows if this coroutine was cancelled, so only ordinary failures
            // become null.
            currentCoroutineContext().ensureActive()
            null
        }
    }

    /**
     * Accepts a last-known location of any age, and tries network before GPS, so a full miss can
     * take about 20 s plus the initial await.
     */
    suspend fun getLocationOnce(): Location? {
        if (!hasLocationPermission() || !isLocationEnabled()) return null

        return try {
            // Try last location first
            val lastLocation = fusedLocationClient.lastLocation.await()
            if (lastLocation != null) {
                _currentLocation.value = lastLocation
                return lastLocation
            }

            // Try network/balanced for speed
            if (isInternetAvailable() && isNetworkLocationEnabled()) {
                val balancedLocation = tryGetLocationWithPriority(
                    Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                    5_000L
                )
                if (balancedLocation != null) {
                    _currentLocation.value = balancedLocation
                    return balancedLocation
                }
            }

            // Try GPS high accuracy
            if (isGpsEnabled()) {
                val gpsLocation = tryGetLocationWithPriority(
                    Priority.PRIORITY_HIGH_ACCURACY,
                    15_000L
                )
                if (gpsLocation != null) {
                    _currentLocation.value = gpsLocation
                    return gpsLocation
                }
            }

            null
        } catch (e: Exception) {
            // As in getFreshLocation, a cancellation of the caller is rethrown rather than turned
            // into null.
            currentCoroutineContext().ensureActive()
            null
        }
    }

    private suspend fun tryGetLocationWithPriority(
        priority: Int,
        timeoutMs: Long
    ): Location? {
        return try {
            // On timeout withTimeout throws, the catch below turns that into null, and the
            // cancellation handler removes the callback. A cancelled caller gets its cancellation
            // back instead, from ensureActive.
            withTimeout(timeoutMs) {
                // An interval of 0 asks for fixes as soon as possible, and the first one delivered
                // ends the wait.
                val request = LocationRequest.Builder(priority, 0L)
                    .setMaxUpdateDelayMillis(1000L)
                    .build()

                suspendCancellableCoroutine { continuation ->
                    var callback: LocationCallback? = null

                    // The callback is declared before it is assigned so the object can refer to
                    // itself and unregister on its first result.
                    callback = object : LocationCallback() {
                        override fun onLocationResult(result: LocationResult) {
                            result.lastLocation?.let { location ->
                                if (continuation.isActive) {
                                    callback?.let { locationCallback ->
                                        fusedLocationClient.removeLocationUpdates(locationCallback)
                                    }
                                    // Removal happens before resuming, so no update registration
                                    // outlives a successful lookup.
                                    continuation.resume(location) {}
                                }
                            }
                        }
                    }

                    // Results arrive on the main looper, so the coroutine is resumed from a
                    // main-thread callback.
                    fusedLocationClient.requestLocationUpdates(
                        request,
                        callback,
                        context.mainLooper
                    )

                    // Runs on timeout or caller cancellation, and removal errors are swallowed so
                    // the cancellation itself still completes.
                    continuation.invokeOnCancellation {
                        callback?.let { locationCallback ->
                            try {
                                fusedLocationClient.removeLocationUpdates(locationCallback)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            currentCoroutineContext().ensureActive()
            null
        }
    }
}
