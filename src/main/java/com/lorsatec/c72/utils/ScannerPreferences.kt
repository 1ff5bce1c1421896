/*
 * Persists ten RFID scanner settings in a private SharedPreferences file and reads them back.
 * saveSettings writes every field of a ScannerSettings in one editor batch. loadSettings rebuilds
 * a ScannerSettings from the stored values and uses the companion defaults for any key never
 * written. The same defaults also seed the data class constructor, so a fresh ScannerSettings()
 * equals what loadSettings returns from an empty file.
 */
package com.lorsatec.c72.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Clase para gestionar la persistencia de configuraciones del escáner RFID
 */
class ScannerPreferences(context: Context) {

    /**
     * Every instance opens the file by the same name, so settings saved through one instance are
     * seen by another.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        // If this name changes, earlier saved settings can no longer be found, and loadSettings
        // then returns only defaults.
        private const val PREFS_NAME = "scanner_settings"

        // Claves para SharedPreferences
        private const val KEY_POWER = "power"
        // Each key maps to one field in both saveSettings and loadSettings; renaming a key leaves
        // its old value unreadable, so that field falls back to its default.
        private const val KEY_FREQUENCY = "frequency"
        private const val KEY_SESSION = "session"
        private const val KEY_TARGET = "target"
        private const val KEY_Q_VALUE = "q_value"
        private const val KEY_MILLER = "miller"
        private const val KEY_RF_LINK = "rf_link"
        private const val KEY_FAST_ID = "fast_id"
        private const val KEY_TAG_FOCUS = "tag_focus"
        private const val KEY_READ_MODE = "read_mode"

        // Valores por defecto
        const val DEFAULT_POWER = 30
        // These constants serve twice: as the fallback in each get call and as the data class
        // parameter defaults.
        const val DEFAULT_FREQUENCY = 8
        const val DEFAULT_SESSION = 0
        const val DEFAULT_TARGET = 0
        const val DEFAULT_Q_VALUE = 4
        const val DEFAULT_MILLER = 0
        const val DEFAULT_RF_LINK = 0
        const val DEFAULT_FAST_ID = false      // Usar inventario estándar
        const val DEFAULT_TAG_FOCUS = false    // Tag focus deshabilitado
        const val DEFAULT_READ_MODE = 0
    }

    /**
     * Guarda todas las configuraciones del escáner
     */
    fun saveSettings(settings: ScannerSettings) {
        // All ten puts go into one editor, so a single apply stores them together rather than as
        // ten separate writes.
        prefs.edit().apply {
            putInt(KEY_POWER, settings.power)
            putInt(KEY_FREQUENCY, settings.frequency)
            putInt(KEY_SESSION, settings.session)
            putInt(KEY_TARGET, settings.target)
            putInt(KEY_Q_VALUE, settings.qValue)
            putInt(KEY_MILLER, settings.miller)
            putInt(KEY_RF_LINK, settings.rfLink)
            putBoolean(KEY_FAST_ID, settings.fastId)
            putBoolean(KEY_TAG_FOCUS, settings.tagFocus)
            putInt(KEY_READ_MODE, settings.readMode)
            // Inside the scope block this resolves to the Editor's own apply(), which commits the
            // batch; without it nothing is stored.
            apply()
        }
    }

    /**
     * Carga todas las configuraciones del escáner con valores por defecto
     */
    fun loadSettings(): ScannerSettings {
        // A key missing from the file yields its default; for example, on first use power reads as
        // 30, frequency as 8 and qValue as 4.
        return ScannerSettings(
            power = prefs.getInt(KEY_POWER, DEFAULT_POWER),
            frequency = prefs.getInt(KEY_FREQUENCY, DEFAULT_FREQUENCY),
            session = prefs.getInt(KEY_SESSION, DEFAULT_SESSION),
            target = prefs.getInt(KEY_TARGET, DEFAULT_TARGET),
            qValue = prefs.getInt(KEY_Q_VALUE, DEFAULT_Q_VALUE),
            miller = prefs.getInt(KEY_MILLER, DEFAULT_MILLER),
            rfLink = prefs.getInt(KEY_RF_LINK, DEFAULT_RF_LINK),
            fastId = prefs.getBoolean(KEY_FAST_ID, DEFAULT_FAST_ID),
            tagFocus = prefs.getBoolean(KEY_TAG_FOCUS, DEFAULT_TAG_FOCUS),
            readMode = prefs.getInt(KEY_READ_MODE, DEFAULT_READ_MODE)
        )
    }

    /**
     * Data class para almacenar todas las configuraciones
     */
    data class ScannerSettings(
        val power: Int = DEFAULT_POWER,
        val frequency: Int = DEFAULT_FREQUENCY,
        val session: Int = DEFAULT_SESSION,
        val target: Int = DEFAULT_TARGET,
        val qValue: Int = DEFAULT_Q_VALUE,
        val miller: Int = DEFAULT_MILLER,
        val rfLink: Int = DEFAULT_RF_LINK,
        val fastId: Boolean = DEFAULT_FAST_ID,
        val tagFocus: Boolean = DEFAULT_TAG_FOCUS,
        val readMode: Int = DEFAULT_READ_MODE
    )
}
