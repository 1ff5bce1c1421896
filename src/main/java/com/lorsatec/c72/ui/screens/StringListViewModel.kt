/*
 * Connects the RFID reader service, the local tag repository and server sync for the scanning
 * screen. The init block starts long-lived collectors. One mirrors the database into tags, and
 * another inserts each newly seen reader tag along with the current scan location. startScanning
 * runs a read loop and a GPS fetch together. stopScanning cancels both and launches syncData,
 * which sends NOT_SENT tags and, on failure, hands off to TagSyncService under a 5 s cooldown.
 * Reader settings and device info are the service's own flows, passed through unchanged, and the
 * "sync_error_prefs" file is read and cleared here but never written.
 */
package com.lorsatec.c72.ui.screens

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorsatec.c72.data.model.RFIDTag
import com.lorsatec.c72.data.model.SendStatus
import com.lorsatec.c72.data.repository.RFIDRepository
import com.lorsatec.c72.data.repository.TokenManager
import com.lorsatec.c72.service.AppUpdateManager
import com.lorsatec.c72.service.RFIDService
import com.lorsatec.c72.service.TagSyncService
import com.lorsatec.c72.utils.LocationManager
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for RFID scanning and reader settings.
 *
 * @param repository Data repository
 * @param rfidService RFID hardware service
 * @param context Android context
 * @param locationManager GPS location manager
 * @param tokenManager Token manager for device and site names
 * @param appUpdateManager App update checker and downloader
 */
class StringListViewModel @Inject constructor(
    private val repository: RFIDRepository,
    private val rfidService: RFIDService,
    private val context: Context,
    private val locationManager: LocationManager,
    private val tokenManager: TokenManager,
    private val appUpdateManager: AppUpdateManager
) : ViewModel() {
    private val TAG = "ViewModel"

    // Scanned tags
    private val _tags = MutableStateFlow<List<RFIDTag>>(emptyList())
    /**
     * Mirrors the repository's tag flow and also serves as the lookup set that observeScannedTags
     * checks before inserting, so a tag counts as known only once the database has emitted it
     * back.
     */
    val tags: StateFlow<List<RFIDTag>> = _tags.asStateFlow()

    // Scanning state
    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    // Loading/error state
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Set only when clearTags or deleteTag fails; nothing in this class resets it to null.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Snackbar notifications
    private val _snackbarInfo = MutableStateFlow<SnackbarInfo?>(null)
    /**
     * Holds one message at a time, so a newer snackbar replaces an unshown one; clearSnackbar
     * empties it.
     */
    val snackbarInfo: StateFlow<SnackbarInfo?> = _snackbarInfo.asStateFlow()

    // Device and site names
    fun getDeviceName(): String? = tokenManager.getDeviceName()

    fun getSiteName(): String? = tokenManager.getSiteName()

    // RFID settings
    val currentPower: StateFlow<Int> = rfidService.currentPower
    /**
     * Each of these is the service's own StateFlow, so the UI sees exactly what the service
     * reports after the setters further down pass changes through.
     */
    val currentFrequency: StateFlow<Int> = rfidService.currentFrequency
    val currentSession: StateFlow<Int> = rfidService.currentSession
    val currentTarget: StateFlow<Int> = rfidService.currentTarget
    val currentQValue: StateFlow<Int> = rfidService.currentQValue
    val currentMiller: StateFlow<Int> = rfidService.currentMiller
    val currentRFLink: StateFlow<Int> = rfidService.currentRFLink
    val fastIdEnabled: StateFlow<Boolean> = rfidService.fastIdEnabled
    val tagFocusEnabled: StateFlow<Boolean> = rfidService.tagFocusEnabled
    val currentReadMode: StateFlow<Int> = rfidService.currentReadMode

    // Device info
    val firmwareVersion: StateFlow<String?> = rfidService.firmwareVersion
    val hardwareVersion: StateFlow<String?> = rfidService.hardwareVersion
    val temperature: StateFlow<Int> = rfidService.temperature

    // Update state
    val updateState: StateFlow<AppUpdateManager.UpdateState> = appUpdateManager.updateState
    /**
     * Minimum gap between TagSyncService starts. With lastServiceRestartTime at 0, the first call
     * always passes; a start at t blocks calls until t+5000.
     */
    private val SERVICE_RESTART_COOLDOWN_MS = 5000L
    private var lastServiceRestartTime = 0L

    // Scan location
    private var scanLocation: Location? = null

    /**
     * loadTags runs first so the dedup list starts filling before scanned tags arrive; all four
     * collectors live in viewModelScope, while checkSyncError runs synchronously once.
     */
    init {
        loadTags()
        observeScannedTags()
        observeScanningState()
        observeServiceErrors()
        checkSyncError()
    }

    /** Starts the background tag sync service with cooldown protection. */
    private fun startTagSyncService() {
        val currentTime = System.currentTimeMillis()
        // Example: a start at 10000 ms and a second call at 13000 ms gives 3000 < 5000, so it is
        // skipped; a call at 15000 ms starts the service again.
        if (currentTime - lastServiceRestartTime >= SERVICE_RESTART_COOLDOWN_MS) {
            lastServiceRestartTime = currentTime
            val intent = Intent(context, TagSyncService::class.java)
            context.startService(intent)
            Log.i(TAG, "Started TagSyncService (throttled)")
        } else {
            Log.i(TAG, "Skipped TagSyncService start - cooldown period active")
        }
    }

    /** Loads all tags from database. */
    private fun loadTags() {
        viewModelScope.launch {
            // This collection never completes on its own and runs until viewModelScope is
            // cancelled, each emission replacing the whole list.
            repository.getAllTags().collect { tagList ->
                _tags.value = tagList
            }
        }
    }

    /**
     * Observes scanned tags and saves new unique tags to database.
     * Adds location coordinates if available.
     */
    private fun observeScannedTags() {
        viewModelScope.launch {
            // Every emission from the service is walked in full, and matching is by tagId only, so
            // repeated emissions of the same tags insert nothing further once the database has
            // them.
            rfidService.tags.collect { scannedTags ->
                scannedTags.forEach { tag ->
                    val existingTag = _tags.value.find { it.tagId == tag.tagId }

                    // Coordinates come from scanLocation at this moment, so they are null until
                    // the GPS fetch in startScanning has finished.
                    if (existingTag == null) {
                        // Save only new tags to database
                        repository.insertTag(
                            RFIDTag(
                                tagId = tag.tagId,
                                latitude = scanLocation?.latitude,
                                longitude = scanLocation?.longitude
                            )
                        )
                    }
                }
            }
        }
    }

    private fun observeScanningState() {
        viewModelScope.launch {
            rfidService.isScanning.collect { scanning ->
                _isScanning.value = scanning
            }
        }
    }

    private fun observeServiceErrors() {
        viewModelScope.launch {
            // Each non-null error becomes an ERROR snackbar, and then the service is asked to
            // clear it.
            rfidService.serviceError.collect { error ->
                error?.let {
                    showSnackbar(it, SnackbarType.ERROR)
                    rfidService.clearError()
                }
            }
        }
    }

    private fun showSnackbar(
        message: String,
        type: SnackbarType
    ) {
        _snackbarInfo.value = SnackbarInfo(message, type)
    }

    private var tagReadingJob: Job? = null

    private var locationJob: Job? = null

    /**
     * Starts RFID scanning and fetches the GPS location for the scan.
     */
    fun startScanning() {
        rfidService.startScanning()
        // If the service did not enter the scanning state, neither the read loop nor the GPS fetch
        // is started.
        if (!rfidService.isScanning.value) return
        startTagReading()

        // Get GPS location
        locationJob?.cancel()
        // Any fetch still running from an earlier start is cancelled first, so only one job writes
        // scanLocation.
        locationJob = viewModelScope.launch {
            // This runs alongside the read loop and can take up to 10 s. Tags saved before the fix
            // arrives are stored with null coordinates; stopScanning cancels it.
            scanLocation = try {
                // The timeout case is caught before the general Throwable branch so that it logs a
                // warning; both paths leave scanLocation null.
                withTimeout(10000) { locationManager.getFreshLocation() }
            } catch (e: TimeoutCancellationException) {
                Log.w(TAG, "GPS timeout, scanning without location")
                null
            } catch (e: Throwable) {
                Log.e(TAG, "GPS error: ${e.message}")
                null
            }

            scanLocation?.let { loc ->
                Log.d(TAG, "Scan location: lat=${loc.latitude}, lng=${loc.longitude}")
            }
        }
    }

    /**
     * Stops scanning and syncs tags to server.
     */
    fun stopScanning() {
        // The reader stops before the read loop is cancelled, and location is cleared before the
        // sync is launched; syncData returns immediately because its work runs in a coroutine.
        rfidService.stopScanning()
        stopTagReading()
        // The fetch is cancelled and the fix cleared, so the next scan does not reuse this one.
        locationJob?.cancel()
        scanLocation = null
        syncData()
    }

    fun reinitializeRFID() {
        rfidService.reinitialize()
    }

    private fun startTagReading() {
        // A loop left from a start without a stop is stopped, not overwritten.
        stopTagReading()
        // The loop calls readTags back to back until cancelled. yield gives a suspension point, so
        // cancel() from stopTagReading takes effect and other coroutines on viewModelScope's
        // dispatcher get turns even if readTags itself never suspends.
        tagReadingJob = viewModelScope.launch {
            while (isActive) {
                rfidService.readTags()
                yield()
            }
        }
    }

    private fun stopTagReading() {
        tagReadingJob?.cancel()
        tagReadingJob = null
    }

    /** Deletes all tags from database. */
    fun clearTags() {
        viewModelScope.launch {
            try {
                // The database delete comes first, so if it throws, the service's list is left
                // untouched and the error message is set.
                repository.deleteAllTags()
                rfidService.clearTags()
            } catch (e: Exception) {
                _errorMessage.value = "Failed to clear tags: ${e.message}"
            }
        }
    }

    /**
     * Deletes a specific tag.
     * @param tagId Tag ID to delete
     */
    fun deleteTag(tagId: String) {
        viewModelScope.launch {
            try {
                repository.deleteTag(tagId)
                // Dropped from the reader's list too, so its next emission does not store it again.
                rfidService.removeTag(tagId)
            } catch (e: Exception) {
                _errorMessage.value = "Failed to delete tag: ${e.message}"
            }
        }
    }

    /** Syncs tags to server with retry logic. */
    private fun syncData() {
        // Steps run in order: network check, token, pending tags, then up to three send attempts.
        // Any early failure falls back to the background service.
        viewModelScope.launch {
            try {
                Log.i(TAG, "Starting sync work")

                if (!isNetworkAvailable()) {
                    Log.i(TAG, "No network available, will retry later")
                    // Starting the service here is subject to the cooldown, so repeated stops
                    // while offline start it at most once per 5 s.
                    startTagSyncService()
                    return@launch
                }

                val tokenResult = repository.getToken()
                // A successful result is prefixed with "Bearer "; a failed result yields null and
                // ends the sync.
                val token = if (tokenResult.isSuccess) "Bearer ${tokenResult.getOrDefault("")}" else null
                if (token == null) {
                    Log.e(TAG, "Login failed")
                    startTagSyncService()
                    return@launch
                }

                // Only tags still marked NOT_SENT are sent; an empty list returns without starting
                // the background service.
                val tags = repository.getTagsByStatus(SendStatus.NOT_SENT)
                if (tags.isEmpty()) {
                    Log.i(TAG, "No tags to sync")
                    return@launch
                }

                Log.i(TAG, "Syncing ${tags.size} tags")

                var lastException: Exception? = null
                // The loop runs attempts 0, 1 and 2, so there are three sends in total. Waits of
                // 1000 * (2 shl attempt) come to 2000 ms after the first failure and 4000 ms after
                // the second, well under the 30000 ms cap, with no wait after the last.
                val maxRetries = 2

                for (attempt in 0..maxRetries) {
                    try {
                        // Each single send is limited to 30 s; exceeding it lands in the
                        // TimeoutCancellationException branch.
                        val result = withTimeout(30000) {
                            repository.sendStringList(token, emptyMap(), tags)
                        }

                        if (result.isSuccess) {
                            Log.i(TAG, "Sync completed successfully")
                            clearSyncError()
                            return@launch
                        } else {
                            val exception = result.exceptionOrNull()
                            // A non-Exception Throwable is wrapped, and the throw sends control to
                            // the general catch below within this same attempt.
                            lastException = exception as? Exception ?: Exception(exception.toString())
                            throw lastException
                        }
                    } catch (e: TimeoutCancellationException) {
                        lastException = e
                        if (attempt < maxRetries) {
                            val delayTime = minOf(1000L * (2 shl attempt), 30000L)
                            Log.w(TAG, "Sync timeout, retry ${attempt + 1}/$maxRetries after ${delayTime}ms")
                            delay(delayTime)
                        }
                    } catch (e: Exception) {
                        lastException = e
                        if (attempt < maxRetries) {
                            val delayTime = minOf(1000L * (2 shl attempt), 30000L)
                            Log.w(TAG, "Sync failed: ${e.message}, retry ${attempt + 1}/$maxRetries after ${delayTime}ms")
                            delay(delayTime)
                        }
                    }
                }

                Log.e(TAG, "Sync failed after $maxRetries retries: ${lastException?.message}")
                // Reached only after all three attempts fail; a success returns from the coroutine
                // before this.
                startTagSyncService()
            } catch (e: Exception) {
                // Catches exceptions thrown outside the retry loop, such as from getToken or
                // getTagsByStatus.
                Log.e(TAG, "Sync failed: ${e.message}")
                startTagSyncService()
            }
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // False when there is no active network or it reports not connected.
        return networkInfo != null && networkInfo.isConnected
    }

    /** Shows error if background sync failed previously. */
    private fun checkSyncError() {
        // A stored message is shown only when a positive error_time accompanies it; after one
        // display the whole file is cleared, so the warning appears once.
        val prefs = context.getSharedPreferences("sync_error_prefs", Context.MODE_PRIVATE)
        val errorMessage = prefs.getString("error_message", null)
        val errorTime = prefs.getLong("error_time", 0)

        if (errorMessage != null && errorTime > 0) {
            showSnackbar("Sync failed: $errorMessage", SnackbarType.WARNING)
            prefs.edit().clear().apply()
        }
    }

    private fun clearSyncError() {
        // Clears every key in the file, not just the error entries.
        context.getSharedPreferences("sync_error_prefs", Context.MODE_PRIVATE)
            .edit().clear().apply()
    }

    fun clearSnackbar() {
        _snackbarInfo.value = null
        // Dismissing any snackbar, not only a sync warning, also wipes the stored sync error.
        clearSyncError()
    }

    /**
     * The setters below pass values straight to the service; ranges and effects are decided there.
     */
    fun setPower(power: Int) = rfidService.setPower(power)

    fun setFrequency(position: Int) = rfidService.setFrequency(position)

    fun setSession(session: Int) = rfidService.setSession(session)

    fun setTarget(target: Int) = rfidService.setTarget(target)

    fun setQValue(q: Int) = rfidService.setQValue(q)

    fun setMiller(miller: Int) = rfidService.setMiller(miller)

    fun setRFLink(profile: Int) = rfidService.setRFLink(profile)

    fun setFastID(enabled: Boolean) = rfidService.setFastID(enabled)

    fun setTagFocus(enabled: Boolean) = rfidService.setTagFocus(enabled)

    fun setReadMode(mode: Int) = rfidService.setReadMode(mode)

    fun refreshDeviceInfo() = rfidService.refreshDeviceInfo()

    fun checkForUpdate() {
        // Runs in viewModelScope, so an unfinished check or download is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch {
            appUpdateManager.checkForUpdate()
        }
    }

    fun downloadAndInstallUpdate(url: String) {
        viewModelScope.launch {
            appUpdateManager.downloadAndInstall(url)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The read loop is stopped before the reader is released, so no readTags call follows
        // release from this loop.
        stopTagReading()
        rfidService.release()
    }
}
