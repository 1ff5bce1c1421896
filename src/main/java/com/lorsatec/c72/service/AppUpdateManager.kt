/*
 * Checks a remote JSON manifest for a newer build of the running app, keeps any update it finds so
 * it can be installed later, and downloads and hands the archive to the system installer.
 * checkForUpdate fetches and parses the manifest, compares the "prod" entry's version code with
 * the installed one, then writes or clears the pending URL and version in SharedPreferences and
 * stamps the check time. downloadAndInstall streams the archive into app-specific external
 * storage, checks its size and package name, clears the pending entry and starts the installer on
 * the main thread. Both report progress through one StateFlow, and shouldCheckForUpdate reads the
 * stamp that recordCheckTime writes to limit checks to one per interval.
 */
package com.lorsatec.c72.service

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Each instance owns its own preference handle, HTTP client and state flow, and keeps the Context
 * for system services, package lookups and starting the installer activity.
 */
class AppUpdateManager(private val context: Context) {

    companion object {
        private const val TAG = "AppUpdateManager"
        private const val LATEST_JSON_URL = "https://updates.example/apks/latest.json"
        private const val PREFS_NAME = "update_prefs"
        private const val KEY_LAST_CHECK = "last_check_timestamp"
        private const val KEY_PENDING_URL = "pending_update_url"
        private const val KEY_PENDING_VERSION = "pending_update_version"

        // 24 hours between automatic update checks
        private const val CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000
    }

    /**
     * Holds three keys: the last check timestamp plus the pending URL and version, so a found
     * update survives an app restart.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A connect or read that exceeds these limits surfaces as SocketTimeoutException, which both
     * suspend functions map to a timeout Error state.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * A check moves Idle or a previous state to Checking, then ends in UpToDate, UpdateAvailable
     * or Error; a download moves through Downloading(0..100) to Installing or Error. Installing
     * only means the installer was launched.
     */
    sealed class UpdateState {
        data object Idle : UpdateState()
        data object Checking : UpdateState()
        data object UpToDate : UpdateState()
        data class UpdateAvailable(val versionName: String, val url: String) : UpdateState()
        data class Downloading(val progress: Int) : UpdateState()
        data object Installing : UpdateState()
        data class Error(val message: String) : UpdateState()
    }

    /**
     * Written from the IO dispatcher and, by installApk's failure path, from the main thread;
     * collectors only get the read-only view below.
     */
    private val _updateState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val updateState: StateFlow<UpdateState> = _updateState.asStateFlow()

    /**
     * A missing stamp reads as 0, so the first call returns true. Example: stamp 1,000 ms, now
     * 86,401,000 ms gives a difference of 86,400,000, equal to the interval, so true.
     */
    fun shouldCheckForUpdate(): Boolean {
        val lastCheck = prefs.getLong(KEY_LAST_CHECK, 0L)
        return System.currentTimeMillis() - lastCheck >= CHECK_INTERVAL_MS
    }

    /**
     * Tests only the URL key; checkForUpdate and clearPendingUpdate write and remove both keys
     * together.
     */
    fun hasPendingUpdate(): Boolean {
        return prefs.getString(KEY_PENDING_URL, null) != null
    }

    /**
     * Returns null unless both the URL and the version are stored.
     */
    fun getPendingUpdate(): UpdateInfo? {
        val url = prefs.getString(KEY_PENDING_URL, null) ?: return null
        val version = prefs.getString(KEY_PENDING_VERSION, null) ?: return null
        return UpdateInfo(version, url)
    }

    /**
     * apply() persists in the background but updates the in-memory preferences at once, so later
     * reads in this process see the removal.
     */
    fun clearPendingUpdate() {
        prefs.edit()
            .remove(KEY_PENDING_URL)
            .remove(KEY_PENDING_VERSION)
            .apply()
    }

    /**
     * Reports only that some network is active and connected, not that the update server is
     * reachable, so the network exceptions below are still handled.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val active = cm.activeNetworkInfo
        return active != null && active.isConnected
    }

    /**
     * Fetches latest.json and checks if a newer version is available.
     * Stores the pending update URL in SharedPreferences so the user can install it later.
     */
    suspend fun checkForUpdate(): UpdateInfo? {
        // execute() blocks, so the whole check runs on the IO dispatcher; each early exit leaves
        // the block with null via return@withContext.
        return withContext(Dispatchers.IO) {
            try {
                // This exit does not call recordCheckTime, so shouldCheckForUpdate stays true and
                // the next trigger retries.
                if (!isNetworkAvailable()) {
                    _updateState.value = UpdateState.Error("No internet connection")
                    return@withContext null
                }

                _updateState.value = UpdateState.Checking

                // A JVM system property c72.update.url, when set, replaces the default manifest
                // address; the appended "?t=" plus current millis, together with the no-cache
                // headers, makes every request distinct so caches cannot return an old manifest.
                val url = "${System.getProperty("c72.update.url") ?: LATEST_JSON_URL}?t=${System.currentTimeMillis()}"
                Log.d(TAG, "Fetching update info from: $url")

                val request = Request.Builder()
                    .url(url)
                    .header("Cache-Control", "no-cache, no-store, must-revalidate")
                    .header("Pragma", "no-cache")
                    .build()
                val response = httpClient.newCall(request).execute()

                // The response is closed to release the connection, and the check time is recorded
                // so a failing server is not asked again until the interval passes.
                if (!response.isSuccessful) {
                    Log.e(TAG, "Failed to fetch latest.json: ${response.code}")
                    response.close()
                    _updateState.value = UpdateState.Error("Server error, please try again later")
                    recordCheckTime()
                    return@withContext null
                }

                // string() reads the whole body into memory and closes it.
                val body = response.body?.string()
                if (body.isNullOrEmpty()) {
                    Log.e(TAG, "Empty response from latest.json")
                    _updateState.value = UpdateState.Error("Server returned empty response")
                    recordCheckTime()
                    return@withContext null
                }

                // A TypeToken keeps the generic Map type for Gson; the manifest must be a JSON
                // object keyed by flavor name, each value carrying versionCode, versionName and
                // url, matched by field name.
                val type = object : TypeToken<Map<String, FlavorInfo>>() {}.type
                val data: Map<String, FlavorInfo> = try {
                    Gson().fromJson(body, type)
                } catch (e: JsonSyntaxException) {
                    Log.e(TAG, "Malformed update info: ${e.message}")
                    _updateState.value = UpdateState.Error("Invalid update data from server")
                    recordCheckTime()
                    return@withContext null
                }

                // Entry in latest.json for this app variant, and the installed version code
                val flavor = "prod"
                // Returns the installed code as a Long; the manifest's Int versionCode is widened
                // when compared below.
                val currentVersionCode = PackageInfoCompat.getLongVersionCode(
                    context.packageManager.getPackageInfo(context.packageName, 0)
                )

                Log.d(TAG, "Parsed flavors from server: ${data.keys}, local flavor: '$flavor', local versionCode: $currentVersionCode")

                // A manifest without a "prod" key counts as an error but still records the check
                // time.
                val flavorInfo = data[flavor]
                if (flavorInfo == null) {
                    Log.w(TAG, "No entry for flavor '$flavor' in latest.json")
                    _updateState.value = UpdateState.Error("No update info available for this app variant")
                    recordCheckTime()
                    return@withContext null
                }

                // Strictly greater only: installed 41 and remote 42 offers an update, while remote
                // 41 or lower reports up to date.
                if (flavorInfo.versionCode > currentVersionCode) {
                    // Saved to preferences as well so hasPendingUpdate and getPendingUpdate can
                    // offer it later without refetching.
                    val updateInfo = UpdateInfo(flavorInfo.versionName, flavorInfo.url)

                    // Store pending update so user can install later
                    prefs.edit()
                        .putString(KEY_PENDING_URL, flavorInfo.url)
                        .putString(KEY_PENDING_VERSION, flavorInfo.versionName)
                        .apply()

                    _updateState.value = UpdateState.UpdateAvailable(flavorInfo.versionName, flavorInfo.url)
                    Log.i(TAG, "Update available: ${flavorInfo.versionName} (code ${flavorInfo.versionCode})")

                    recordCheckTime()
                    return@withContext updateInfo
                } else {
                    Log.d(TAG, "App is up to date (current=$currentVersionCode, remote=${flavorInfo.versionCode})")
                    // Drops a pending entry left by an earlier check once the installed build has
                    // caught up.
                    clearPendingUpdate()
                    _updateState.value = UpdateState.UpToDate
                    recordCheckTime()
                    return@withContext null
                }
            } catch (e: UnknownHostException) {
                // Clause order matters: UnknownHostException and SocketTimeoutException extend
                // IOException, so they must precede its clause. No exception path records the
                // check time, so these failures are retried on the next trigger.
                Log.e(TAG, "DNS resolution failed: ${e.message}")
                _updateState.value = UpdateState.Error("No internet connection")
                null
            } catch (e: SocketTimeoutException) {
                Log.e(TAG, "Connection timed out: ${e.message}")
                _updateState.value = UpdateState.Error("Connection timed out, please try again")
                null
            } catch (e: IOException) {
                Log.e(TAG, "Network error: ${e.message}")
                _updateState.value = UpdateState.Error("Network error, please check your connection")
                null
            } catch (t: Throwable) {
                Log.e(TAG, "Error checking for update: ${t.message}")
                _updateState.value = UpdateState.Error("Something went wrong, please try again")
                null
            }
        }
    }

    /**
     * Downloads the APK at the given URL and launches the system installer.
     * Before launching the installer, clears the pending update from SharedPreferences.
     */
    suspend fun downloadAndInstall(url: String) {
        // Download and file writes block, so they run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            try {
                if (!isNetworkAvailable()) {
                    _updateState.value = UpdateState.Error("No internet connection")
                    return@withContext
                }

                _updateState.value = UpdateState.Downloading(0)

                val updateDir = File(context.getExternalFilesDir(null), "updates")
                if (!updateDir.exists()) {
                    updateDir.mkdirs()
                }
                // Removes every file in the directory so only this download remains; listFiles()
                // returns null when the path is not a directory, and the safe call then skips
                // cleanup.
                updateDir.listFiles()?.forEach { it.delete() }

                // A fixed name, so each download overwrites the previous archive.
                val apkFile = File(updateDir, "update.apk")

                val request = Request.Builder().url(url).build()
                val response = httpClient.newCall(request).execute()

                if (!response.isSuccessful) {
                    Log.e(TAG, "Download failed with HTTP ${response.code}")
                    response.close()
                    _updateState.value = UpdateState.Error("Download failed, please try again")
                    return@withContext
                }

                val body = response.body
                if (body == null) {
                    _updateState.value = UpdateState.Error("Download failed, empty response")
                    return@withContext
                }

                // contentLength() is -1 when the server sends no length; progress then stays at 0
                // and the size check below is skipped.
                val totalBytes = body.contentLength()
                body.byteStream().use { input ->
                    FileOutputStream(apkFile).use { output ->
                        val buffer = ByteArray(8192)
                        var downloadedBytes = 0L
                        var bytesRead: Int

                        // read() returns -1 at end of stream; the also block stores the count
                        // before comparing.
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            output.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead

                            if (totalBytes > 0) {
                                // Multiplying before dividing keeps integer precision: 5,000,000
                                // of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25; Long
                                // arithmetic keeps the product from overflowing.
                                val progress = (downloadedBytes * 100 / totalBytes).toInt()
                                // Emitted after every 8 KiB chunk, but StateFlow skips values
                                // equal to the current one, so collectors see each percentage
                                // once.
                                _updateState.value = UpdateState.Downloading(progress.coerceIn(0, 100))
                            }
                        }
                    }
                }

                // Catches a body that ended before any bytes were written.
                if (!apkFile.exists() || apkFile.length() == 0L) {
                    Log.e(TAG, "Downloaded APK is empty or missing")
                    _updateState.value = UpdateState.Error("Download incomplete, please try again")
                    apkFile.delete()
                    return@withContext
                }

                // Example: a declared length of 1,000,000 with 999,000 bytes written rejects the
                // file as truncated.
                if (totalBytes > 0 && apkFile.length() != totalBytes) {
                    Log.e(TAG, "Download incomplete: expected $totalBytes bytes, got ${apkFile.length()}")
                    _updateState.value = UpdateState.Error("Download incomplete, please try again")
                    apkFile.delete()
                    return@withContext
                }

                // Only hand the archive to the installer if it is an update of this package,
                // so the platform enforces that it is signed with the same certificate.
                if (!isPackageOfThisApp(apkFile)) {
                    Log.e(TAG, "Downloaded APK does not belong to package ${context.packageName}")
                    _updateState.value = UpdateState.Error("Invalid update package")
                    // Deleting keeps a rejected archive from remaining in the updates directory.
                    apkFile.delete()
                    return@withContext
                }

                // Set before launch; this class does not change the state again if the user
                // cancels the installer.
                _updateState.value = UpdateState.Installing

                // Clear pending update since it's being installed now
                clearPendingUpdate()

                // Activities are started from the main thread; installApk catches its own failures
                // and replaces Installing with Error.
                withContext(Dispatchers.Main) {
                    installApk(apkFile)
                }
            } catch (e: UnknownHostException) {
                Log.e(TAG, "DNS resolution failed during download: ${e.message}")
                _updateState.value = UpdateState.Error("No internet connection")
            } catch (e: SocketTimeoutException) {
                Log.e(TAG, "Download timed out: ${e.message}")
                _updateState.value = UpdateState.Error("Download timed out, please try again")
            } catch (e: IOException) {
                Log.e(TAG, "IO error during download: ${e.message}")
                _updateState.value = UpdateState.Error("Download failed, please check your connection")
            } catch (t: Throwable) {
                Log.e(TAG, "Error downloading update: ${t.message}")
                _updateState.value = UpdateState.Error("Something went wrong, please try again")
            }
        }
    }

    /**
     * FileProvider turns the file into a content URI under the authority packageName.fileprovider;
     * if no provider with that authority covers the file, getUriForFile throws and the catch below
     * sets Error. The read grant lets the installer open that URI, and NEW_TASK allows starting an
     * activity from a non-Activity Context.
     */
    private fun installApk(apkFile: File) {
        try {
            val apkUri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )

            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(Intent.EXTRA_RETURN_RESULT, true)
            }

            context.startActivity(intent)
        } catch (t: Throwable) {
            Log.e(TAG, "Failed to launch installer: ${t.message}")
            _updateState.value = UpdateState.Error("Failed to install update")
        }
    }

    /**
     * getPackageArchiveInfo parses the archive's manifest and returns null when the file cannot be
     * parsed, which counts as not this app.
     */
    private fun isPackageOfThisApp(apkFile: File): Boolean {
        val info = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
        return info != null && info.packageName == context.packageName
    }

    /**
     * Called after every outcome that reached the server (HTTP error, empty or malformed body,
     * missing flavor, update or up to date), but not after the no-network exit or a thrown
     * exception.
     */
    private fun recordCheckTime() {
        prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
    }

    /**
     * One manifest entry; the property names must match the JSON keys because Gson maps fields by
     * name.
     */
    data class FlavorInfo(
        val versionCode: Int,
        val versionName: String,
        val url: String
    )

    /**
     * The result callers receive, and what getPendingUpdate rebuilds from the two stored
     * preference values.
     */
    data class UpdateInfo(
        val versionName: String,
        val url: String
    )
}
