/*
 * Wraps one UHF RFID reader from the device SDK and publishes its state as read-only StateFlows
 * backed by private MutableStateFlows. Building the object runs initializeRFID, which opens the
 * reader and, only if that succeeds, pushes the saved ScannerPreferences onto the hardware and
 * reads the version and temperature values. Most public setters write one parameter to the reader
 * and, only when the reader answers true, update the matching flow and save a copy of the stored
 * settings; failures go to serviceError. Scanning runs as startScanning, then repeated readTags
 * calls, then stopScanning, while tagIdSet keeps EPCs in the tag list unique until clearTags or
 * removeTag.
 */
package com.lorsatec.c72.service

import android.content.Context
import android.util.Log
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.entity.Gen2Entity
import com.lorsatec.c72.data.model.RFIDTag
import com.lorsatec.c72.utils.ScannerPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The reader reference is nullable, so after release or a failed getInstance every reader call
 * becomes a no-op through safe calls, and each setter's result == true check then sends it down
 * its failure branch.
 */
class RFIDService(
    private val context: Context,
    private val scannerPreferences: ScannerPreferences
) {
    // ──── Internal State ────
    private var rfidReader: RFIDWithUHFUART? = null
    private val TAG = "RFIDService"

    // ──── Core State ────
    private val _isInitialized = MutableStateFlow(false)
    /**
     * Gates startScanning and reinitialize, and is set false again by release.
     */
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()

    // ──── Tag State ────
    private val _tags = MutableStateFlow<List<RFIDTag>>(emptyList())
    val tags: StateFlow<List<RFIDTag>> = _tags.asStateFlow()
    /**
     * Mirrors the EPCs held in _tags so readTags can reject duplicates with one set lookup;
     * clearTags and removeTag change both together, and they must stay in step or tags would be
     * dropped or repeated.
     */
    private val tagIdSet = mutableSetOf<String>()

    // ──── Scanning State ────
    private val _isScanning = MutableStateFlow(false)
    /**
     * readTags returns at once while this is false, so the buffer is polled only between a
     * successful startScanning and stopScanning.
     */
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    // ──── Error State ────
    private val _serviceError = MutableStateFlow<String?>(null)
    /**
     * Holds only the latest message, because each failure overwrites the previous one.
     */
    val serviceError: StateFlow<String?> = _serviceError.asStateFlow()

    /**
     * Nothing else in the class sets the error back to null, so consumers call this once they have
     * shown the message.
     */
    fun clearError() { _serviceError.value = null }

    // ──── UHF Settings State ────
    private val _currentPower = MutableStateFlow(ScannerPreferences.DEFAULT_POWER)
    /**
     * These settings flows start from the preference defaults and are replaced with saved values
     * only if initialization succeeds, so after a failed init they still show the defaults.
     */
    val currentPower: StateFlow<Int> = _currentPower.asStateFlow()

    private val _currentFrequency = MutableStateFlow(ScannerPreferences.DEFAULT_FREQUENCY) // FCC US default
    val currentFrequency: StateFlow<Int> = _currentFrequency.asStateFlow()

    private val _currentSession = MutableStateFlow(ScannerPreferences.DEFAULT_SESSION)
    val currentSession: StateFlow<Int> = _currentSession.asStateFlow()

    private val _currentTarget = MutableStateFlow(ScannerPreferences.DEFAULT_TARGET)
    val currentTarget: StateFlow<Int> = _currentTarget.asStateFlow()

    private val _currentQValue = MutableStateFlow(ScannerPreferences.DEFAULT_Q_VALUE)
    val currentQValue: StateFlow<Int> = _currentQValue.asStateFlow()

    private val _currentMiller = MutableStateFlow(ScannerPreferences.DEFAULT_MILLER)
    val currentMiller: StateFlow<Int> = _currentMiller.asStateFlow()

    private val _currentRFLink = MutableStateFlow(ScannerPreferences.DEFAULT_RF_LINK)
    val currentRFLink: StateFlow<Int> = _currentRFLink.asStateFlow()

    private val _fastIdEnabled = MutableStateFlow(ScannerPreferences.DEFAULT_FAST_ID)
    val fastIdEnabled: StateFlow<Boolean> = _fastIdEnabled.asStateFlow()

    private val _tagFocusEnabled = MutableStateFlow(ScannerPreferences.DEFAULT_TAG_FOCUS)
    val tagFocusEnabled: StateFlow<Boolean> = _tagFocusEnabled.asStateFlow()

    private val _currentReadMode = MutableStateFlow(ScannerPreferences.DEFAULT_READ_MODE) // 0=EPC
    val currentReadMode: StateFlow<Int> = _currentReadMode.asStateFlow()

    // ──── Device Info State ────
    private val _firmwareVersion = MutableStateFlow("")
    /**
     * Stays empty until readDeviceInfo runs, and becomes "N/A" when there is no reader or it
     * returns null.
     */
    val firmwareVersion: StateFlow<String> = _firmwareVersion.asStateFlow()

    private val _hardwareVersion = MutableStateFlow("")
    val hardwareVersion: StateFlow<String> = _hardwareVersion.asStateFlow()

    private val _temperature = MutableStateFlow(0)
    /**
     * Changes only when readDeviceInfo runs, at init or through refreshDeviceInfo.
     */
    val temperature: StateFlow<Int> = _temperature.asStateFlow()

    // Runs after all state above is set up
    init {
        // initializeRFID writes to every flow declared above; if this block came earlier, those
        // properties would not yet be assigned when it ran.
        initializeRFID()
    }

    // ──── Frequency Regions ────
    companion object {
        /**
         * Keys are the values passed to setFrequencyMode and stored as the frequency setting, each
         * a distinct power of two; setFrequency uses the labels only for log messages.
         */
        val FREQUENCY_REGIONS = listOf(
            1 to "China 920-925 MHz",
            2 to "China 840-845 MHz",
            4 to "ETSI (Europe) 865-868 MHz",
            8 to "FCC (United States) 902-928 MHz",
            16 to "Korea",
            32 to "Japan",
            64 to "Canada",
            128 to "Russia",
            256 to "Brazil",
            512 to "Thailand",
            1024 to "Australia",
            2048 to "India",
            4096 to "Israel",
            8192 to "Singapore",
            16384 to "Vietnam",
            32768 to "Indonesia"
        )
    }

    // ──── Initialization ────
    private fun initializeRFID() {
        try {
            rfidReader = RFIDWithUHFUART.getInstance()
            // result is null when getInstance gave no reader, and the result == true comparison
            // turns that into false.
            val result = rfidReader?.init()
            _isInitialized.value = result == true
            Log.d(TAG, "RFID initialization result: $result")

            // Settings and device info are sent only to a reader whose init returned true, so a
            // failed reader gets no further calls here.
            if (_isInitialized.value) {
                applySettingsFromPreferences()
                readDeviceInfo()
            } else {
                _serviceError.value = "RFID reader failed to initialize — restart the app or check if another app is using the scanner"
            }
        } catch (e: Throwable) {
            // Catching Throwable rather than Exception means errors raised inside the SDK also end
            // here, which leaves the service built but uninitialized.
            Log.e(TAG, "Error initializing RFID: ${e.message}")
            _isInitialized.value = false
            _serviceError.value = "RFID reader error: ${e.message}"
        }
    }

    /** Apply saved settings from preferences on init */
    private fun applySettingsFromPreferences() {
        // loadSettings sits outside the try; if it throws, the exception reaches initializeRFID's
        // catch, which sets isInitialized back to false even though init had succeeded.
        val settings = scannerPreferences.loadSettings()
        // Steps run in order and their return values are ignored, so each flow takes the saved
        // value whether or not the reader accepted it; a throw skips the remaining steps, but the
        // earlier ones stay applied.
        try {
            // Apply power
            rfidReader?.setPower(settings.power)
            _currentPower.value = settings.power

            // Apply frequency
            rfidReader?.setFrequencyMode(settings.frequency)
            _currentFrequency.value = settings.frequency

            // Apply Gen2 settings via Gen2 object
            applyGen2Settings(settings.session, settings.target, settings.qValue, settings.miller)

            // Apply RF Link
            rfidReader?.setRFLink(settings.rfLink)
            _currentRFLink.value = settings.rfLink

            // Apply FastID
            rfidReader?.setFastID(settings.fastId)
            _fastIdEnabled.value = settings.fastId

            // Apply TagFocus
            rfidReader?.setTagFocus(settings.tagFocus)
            _tagFocusEnabled.value = settings.tagFocus

            // Apply read mode
            applyReadMode(settings.readMode)
            _currentReadMode.value = settings.readMode

            Log.d(TAG, "All settings applied from preferences")
        } catch (e: Throwable) {
            Log.e(TAG, "Error applying saved settings: ${e.message}")
        }
    }

    /** Apply Gen2 parameters via Gen2 entity object */
    private fun applyGen2Settings(session: Int, target: Int, qValue: Int, miller: Int) {
        try {
            // Reading the reader's current Gen2 entity first keeps its other fields at their
            // hardware values; a fresh Gen2Entity is used only when there is no reader or it
            // returns null.
            val gen2 = rfidReader?.gen2 ?: Gen2Entity()
            gen2.querySession = session
            gen2.queryTarget = target
            gen2.startQ = qValue
            gen2.queryM = miller
            rfidReader?.setGen2(gen2)

            // Unlike setSession and the other Gen2 setters, this updates the flows without
            // checking what setGen2 returned.
            _currentSession.value = session
            _currentTarget.value = target
            _currentQValue.value = qValue
            _currentMiller.value = miller
        } catch (e: Throwable) {
            Log.e(TAG, "Error applying Gen2 settings: ${e.message}")
        }
    }

    /** Apply read mode */
    private fun applyReadMode(mode: Int) {
        try {
            // A mode outside 0 to 2 matches no branch and leaves the reader unchanged.
            when (mode) {
                0 -> rfidReader?.setEPCMode()
                1 -> rfidReader?.setEPCAndTIDMode()
                2 -> rfidReader?.setEPCAndTIDUserMode(0, 6)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error applying read mode: ${e.message}")
        }
    }

    /** Read device info on init */
    private fun readDeviceInfo() {
        try {
            // A null reader or a null reply shows as "N/A" for the versions and 0 for temperature.
            _firmwareVersion.value = rfidReader?.version ?: "N/A"
            _hardwareVersion.value = rfidReader?.hardwareVersion ?: "N/A"
            _temperature.value = rfidReader?.temperature ?: 0
        } catch (e: Throwable) {
            Log.e(TAG, "Error reading device info: ${e.message}")
        }
    }

    /**
     * Public entry to re-read versions and temperature; temperature is refreshed only through this
     * call.
     */
    fun refreshDeviceInfo() { readDeviceInfo() }

    // ──── Power Control ────
    fun setPower(power: Int) {
        // Keeps the value between 1 and 30 before it reaches the reader, so 35 becomes 30 and 0
        // becomes 1.
        val clampedPower = power.coerceIn(1, 30)
        try {
            val result = rfidReader?.setPower(clampedPower)
            // With no reader the result is null, so this goes to the failure branch and reports an
            // error.
            if (result == true) {
                _currentPower.value = clampedPower
                // Persist
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(power = clampedPower))
                Log.d(TAG, "Power set to $clampedPower")
            } else {
                Log.e(TAG, "Failed to set power to $clampedPower")
                _serviceError.value = "Failed to set power level to $clampedPower"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting power: ${e.message}")
            _serviceError.value = "Error setting power: ${e.message}"
        }
    }

    // ──── Frequency Control ────
    fun setFrequency(regionIndex: Int) {
        try {
            val result = rfidReader?.setFrequencyMode(regionIndex)
            if (result == true) {
                _currentFrequency.value = regionIndex
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(frequency = regionIndex))
                // For example, 4 gives "ETSI (Europe) 865-868 MHz", while 3 matches no key and
                // gives "Unknown".
                val regionName = FREQUENCY_REGIONS.find { it.first == regionIndex }?.second ?: "Unknown"
                Log.d(TAG, "Frequency set to $regionName (index=$regionIndex)")
            } else {
                val regionName = FREQUENCY_REGIONS.find { it.first == regionIndex }?.second ?: "Unknown"
                Log.e(TAG, "Failed to set frequency: $regionName (index=$regionIndex)")
                _serviceError.value = "Failed to set frequency region — device may not support this region"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting frequency: ${e.message}")
            _serviceError.value = "Error setting frequency: ${e.message}"
        }
    }

    // ──── Session Control ────
    fun setSession(session: Int) {
        try {
            // Same read-modify-write pattern as applyGen2Settings: only querySession changes, and
            // session is passed on without any range check.
            val gen2 = rfidReader?.gen2 ?: Gen2Entity()
            gen2.querySession = session
            val result = rfidReader?.setGen2(gen2)
            if (result == true) {
                _currentSession.value = session
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(session = session))
                Log.d(TAG, "Session set to $session")
            } else {
                _serviceError.value = "Failed to set session to S$session"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting session: ${e.message}")
            _serviceError.value = "Error setting session: ${e.message}"
        }
    }

    // ──── Target Control ────
    fun setTarget(target: Int) {
        try {
            // Only queryTarget changes, and the other Gen2 fields keep the reader's current
            // values.
            val gen2 = rfidReader?.gen2 ?: Gen2Entity()
            gen2.queryTarget = target
            val result = rfidReader?.setGen2(gen2)
            if (result == true) {
                _currentTarget.value = target
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(target = target))
                Log.d(TAG, "Target set to $target")
            } else {
                _serviceError.value = "Failed to set target"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting target: ${e.message}")
            _serviceError.value = "Error setting target: ${e.message}"
        }
    }

    // ──── Q Value Control (0-15) ────
    fun setQValue(q: Int) {
        // Clamped to 0 to 15, so 20 becomes 15 and -1 becomes 0.
        val clampedQ = q.coerceIn(0, 15)
        try {
            val gen2 = rfidReader?.gen2 ?: Gen2Entity()
            gen2.startQ = clampedQ
            val result = rfidReader?.setGen2(gen2)
            if (result == true) {
                _currentQValue.value = clampedQ
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(qValue = clampedQ))
                Log.d(TAG, "Q value set to $clampedQ")
            } else {
                _serviceError.value = "Failed to set Q value to $clampedQ"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting Q value: ${e.message}")
            _serviceError.value = "Error setting Q value: ${e.message}"
        }
    }

    // ──── Miller Encoding ────
    fun setMiller(miller: Int) {
        try {
            // Only queryM changes, and the value is passed on without any range check.
            val gen2 = rfidReader?.gen2 ?: Gen2Entity()
            gen2.queryM = miller
            val result = rfidReader?.setGen2(gen2)
            if (result == true) {
                _currentMiller.value = miller
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(miller = miller))
                Log.d(TAG, "Miller set to $miller")
            } else {
                _serviceError.value = "Failed to set Miller encoding"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting Miller: ${e.message}")
            _serviceError.value = "Error setting Miller: ${e.message}"
        }
    }

    // ──── RF Link Profile ────
    fun setRFLink(profile: Int) {
        try {
            // The profile is passed on without any range check, and the flow changes only after
            // the reader reports true.
            val result = rfidReader?.setRFLink(profile)
            if (result == true) {
                _currentRFLink.value = profile
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(rfLink = profile))
                Log.d(TAG, "RF Link set to $profile")
            } else {
                _serviceError.value = "Failed to set RF Link profile"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting RF Link: ${e.message}")
            _serviceError.value = "Error setting RF Link: ${e.message}"
        }
    }

    // ──── Fast ID ────
    fun setFastID(enabled: Boolean) {
        try {
            // The flow and preferences change only when the reader reports true; a null reader
            // counts as failure.
            val result = rfidReader?.setFastID(enabled)
            if (result == true) {
                _fastIdEnabled.value = enabled
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(fastId = enabled))
                Log.d(TAG, "FastID set to $enabled")
            } else {
                _serviceError.value = "Failed to ${if (enabled) "enable" else "disable"} FastID"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting FastID: ${e.message}")
            _serviceError.value = "Error setting FastID: ${e.message}"
        }
    }

    // ──── TagFocus ────
    fun setTagFocus(enabled: Boolean) {
        try {
            // Same pattern as setFastID: the flag is stored only when the reader reports true.
            val result = rfidReader?.setTagFocus(enabled)
            if (result == true) {
                _tagFocusEnabled.value = enabled
                val settings = scannerPreferences.loadSettings()
                scannerPreferences.saveSettings(settings.copy(tagFocus = enabled))
                Log.d(TAG, "TagFocus set to $enabled")
            } else {
                _serviceError.value = "Failed to ${if (enabled) "enable" else "disable"} TagFocus"
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting TagFocus: ${e.message}")
            _serviceError.value = "Error setting TagFocus: ${e.message}"
        }
    }

    // ──── Read Mode (0=EPC, 1=EPC+TID, 2=EPC+TID+User) ────
    fun setReadMode(mode: Int) {
        try {
            // applyReadMode catches its own exceptions and returns nothing, so the flow and
            // preferences are updated after it even for a mode outside 0 to 2 or a failed SDK
            // call; this catch sees only failures from the flow or preferences steps.
            applyReadMode(mode)
            _currentReadMode.value = mode
            val settings = scannerPreferences.loadSettings()
            scannerPreferences.saveSettings(settings.copy(readMode = mode))
            Log.d(TAG, "Read mode set to $mode")
        } catch (e: Throwable) {
            Log.e(TAG, "Error setting read mode: ${e.message}")
            _serviceError.value = "Error setting read mode: ${e.message}"
        }
    }

    // ──── Inventory Control ────
    fun startScanning() {
        // Without this guard, a missing reader would make startInventoryTag return null and show
        // the less specific start error.
        if (!_isInitialized.value) {
            Log.e(TAG, "RFID not initialized")
            _serviceError.value = "Scanner not initialized — restart the app"
            return
        }

        try {
            val result = rfidReader?.startInventoryTag()
            if (result == true) {
                _isScanning.value = true
                Log.d(TAG, "Started scanning for RFID tags")
            } else {
                // Set false on this path too, so a flag left true from an earlier session cannot
                // survive a failed start.
                _isScanning.value = false
                _serviceError.value = "Could not start scanner — close other apps using RFID and try again"
                Log.e(TAG, "startInventoryTag returned false")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error starting RFID scan: ${e.message}")
            _isScanning.value = false
            _serviceError.value = "Scanner error: ${e.message}"
        }
    }

    fun readTags() {
        if (!_isScanning.value) return

        try {
            // Works on a copy, because changing the current list in place would leave the
            // StateFlow holding an equal value and no update would be emitted.
            val currentTags = _tags.value.toMutableList()
            var hasNewTags = false
            // Every tag drained in one call gets the same timestamp.
            val timestamp = System.currentTimeMillis()

            while (true) {
                // Drains the buffer until readTagFromBuffer returns null, or at once if there is
                // no reader, so one call collects everything read since the last poll.
                val tagInfo = rfidReader?.readTagFromBuffer() ?: break
                val epc = tagInfo.epc
                // Set.add returns false for an EPC already present, so a tag seen twice in one
                // drain or in an earlier call is added once; entries with a null EPC are skipped.
                if (epc != null && tagIdSet.add(epc)) {
                    currentTags.add(RFIDTag(epc, timestamp))
                    hasNewTags = true
                }
            }

            // Assigns only when something was added, so polls that find nothing new emit nothing.
            if (hasNewTags) {
                _tags.value = currentTags
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error reading RFID tag: ${e.message}")
        }
    }

    fun stopScanning() {
        try {
            // The scanning flag is cleared only if stopInventory returns without throwing.
            rfidReader?.stopInventory()
            _isScanning.value = false
            Log.d(TAG, "Stopped scanning for RFID tags")
        } catch (e: Throwable) {
            Log.e(TAG, "Error stopping RFID scan: ${e.message}")
        }
    }

    // ──── Tag Management ────
    fun clearTags() {
        // Clearing both collections lets a tag that is scanned again be listed anew with a fresh
        // timestamp.
        _tags.value = emptyList()
        tagIdSet.clear()
    }

    fun removeTag(tagId: String) {
        // Removing the EPC from tagIdSet as well lets the next readTags add the same tag again.
        _tags.value = _tags.value.filterNot { it.tagId == tagId }
        tagIdSet.remove(tagId)
    }

    fun release() {
        try {
            // After this, reader calls become no-ops and the setters report failure until
            // reinitialize opens a new reader.
            rfidReader?.free()
            rfidReader = null
            // If free() throws, neither the reference nor the flags are cleared.
            _isInitialized.value = false
            _isScanning.value = false
            Log.d(TAG, "Released RFID resources")
        } catch (e: Throwable) {
            Log.e(TAG, "Error releasing RFID resources: ${e.message}")
        }
    }

    fun reinitialize() {
        try {
            // Runs only after release or a failed init; initializeRFID fetches the reader again
            // and reapplies the saved settings, and it catches its own errors, so failures show up
            // in serviceError rather than here.
            if (!_isInitialized.value) {
                initializeRFID()
                Log.d(TAG, "Re-initialized RFID reader")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error re-initializing RFID: ${e.message}")
        }
    }
}
