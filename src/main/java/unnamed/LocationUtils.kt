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
import kotlin.coroutines.resume

/**
 * Returns latitude and longitude headers as strings, or an empty map without fine location
 * permission or when the lookup fails.
 */
suspend fun getLocationHeader(context: Context): Map<String, String> = suspendCancellableCoroutine { cont ->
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
                            val loc = result.lastLocation
                            // A null lastLocation yields the string "null" for both values.
                            cont.resume(
                                mapOf(
                                    "X-Latitude" to loc?.latitude.toString(),
                                    "X-Longitude" to loc?.longitude.toString()
                                )
                            )
                            // Updates stop after the first result, because the continuation can be
                            // resumed only once.
                            fusedLocationClient.removeLocationUpdates(this)
                        }
                    }

                    fusedLocationClient.requestLocationUpdates(request, callback, null)
                }
            }
            .addOnFailureListener {
                cont.resume(emptyMap())
            }
    }
}
