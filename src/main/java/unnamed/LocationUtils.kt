package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Returns latitude and longitude headers as strings, or an empty map without fine location
 * permission, when the lookup fails or when no fix comes within 10 s.
 */
suspend fun getLocationHeader(context: Context): Map<String, String> = withTimeoutOrNull(10_000L) { suspendCancellableCoroutine { cont ->
    val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    val hasFine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    if (!hasFine) {
        // Coarse permission alone still gives an empty map.
        cont.resume(emptyMap())
    } else {
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    cont.resume(
                        mapOf(
                            "X-Latitude" to location.latitude.toString(),
                            "X-Longitude" to location.longitude.toString()
                        )
                    )
                } else {
                    // With no cached location, ask for a fresh high-accuracy fix with interval 0.
                    val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0)
                        .build()

                    val callback = object : LocationCallback() {
                        override fun onLocationResult(result: LocationResult) {
                            // With interval 0 a second result can be queued before the removal
                            // below; it finds the continuation resumed and is dropped.
                            if (!cont.isActive) return
                            val loc = result.lastLocation
                            // A null lastLocation yields the string "null" for both values.
                            cont.resume(
                                mapOf(
                                    "X-Latitude" to loc?.latitude.toString(),
                                    "X-Longitude" to loc?.longitude.toString()
                                )
                            )
                            // Updates stop after the first result.
                            fusedLocationClient.removeLocationUpdates(this)
                        }
                    }

                    fusedLocationClient.requestLocationUpdates(request, callback, null)
                        .addOnFailureListener { cont.resume(emptyMap()) }
                    // A cancelled caller, or the 10 s bound, removes the callback too.
                    cont.invokeOnCancellation { fusedLocationClient.removeLocationUpdates(callback) }
                }
            }
            .addOnFailureListener {
                cont.resume(emptyMap())
            }
    }
} } ?: emptyMap()
