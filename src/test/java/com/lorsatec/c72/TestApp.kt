package com.lorsatec.c72

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.lorsatec.c72.data.database.AppDatabase
import com.rscja.deviceapi.RFIDWithUHFUART
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import stubserver.StubServer

/** The application Robolectric created from the manifest. */
val application: Application get() = ApplicationProvider.getApplicationContext()

/** The identifiers Robolectric's device sends at login: ANDROID_ID set here, and its Build string. */
const val ANDROID_ID = "c72-test-device"

/**
 * Runs the stand-in server for one test, points the app at it and starts from a clean device:
 * no database instance left from an earlier test, an empty reader field.
 * [devices] is the server's devices.json; [setup] runs last, with the server up, before the
 * activity starts.
 */
class TestApp(
    private val devices: String = approved(),
    private val setup: TestApp.() -> Unit = {},
) : ExternalResource() {
    lateinit var dir: File
    lateinit var server: StubServer

    override fun before() {
        dir = Files.createTempDirectory("c72-server").toFile()
        File(dir, "devices.json").writeText(devices)
        server = StubServer(0, dir.toPath())
        System.setProperty("c72.api.url", "http://127.0.0.1:${server.port()}/")
        System.setProperty("c72.update.url", "http://127.0.0.1:${server.port()}/latest.json")
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        RFIDWithUHFUART.clearField()
        RFIDWithUHFUART.setHeldByAnotherApp(false)
        Settings.Secure.putString(
            application.contentResolver,
            Settings.Secure.ANDROID_ID, ANDROID_ID
        )
        setup()
    }

    override fun after() {
        server.stop()
        System.clearProperty("c72.api.url")
        System.clearProperty("c72.update.url")
    }

    /** The server's latest.json, offering [versionCode] for flavor prod with the APK file [apk]. */
    fun offer(versionCode: Int, apk: String = "app.apk") = File(dir, "latest.json").writeText(
        """{"prod": {"versionCode": $versionCode, "versionName": "2.2.0", "url": "${url(apk)}"}}"""
    )

    fun url(file: String) = "http://127.0.0.1:${server.port()}/$file"

    /** An APK of [packageName] in the server's folder, made by aapt from a bare manifest. */
    fun apk(file: String, packageName: String) {
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName"
                android:versionCode="21" android:versionName="2.2.0"><application/></manifest>"""
        )
        val aapt = ProcessBuilder(
            "aapt", "package", "-f", "-M", manifest.path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", File(dir, file).path
        ).inheritIO().start()
        check(aapt.waitFor() == 0) { "aapt failed" }
    }

    /** What the server stored of the tags it accepted, one JSON line each. */
    fun scans(): List<String> = File(dir, "scans.jsonl").takeIf { it.exists() }?.readLines() ?: emptyList()

    companion object {
        fun approved(name: String = "Dock 1", site: String = "Main Warehouse") =
            """[{"mac_address": "$ANDROID_ID", "status": "approved", "id": 7, "name": "$name", "site": "$site"}]"""

        fun pending(otp: Int) = """[{"mac_address": "$ANDROID_ID", "status": "pending", "otp": $otp}]"""

        fun unknown() = """[{"mac_address": "another-device", "status": "approved", "name": "X", "site": "Y"}]"""
    }
}

/** Waits until [text] shows, a node's whole text or content description. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) {
        onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
    }
}

/** The activities started so far from the application context, oldest first. */
fun startedActivities(): List<Intent> = generateSequence {
    shadowOf(application).nextStartedActivity
}.toList()

/** Runs the main looper, with its clock moved on in steps, until [done]. */
fun runMainLooperUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        if (step.isZero) shadowOf(Looper.getMainLooper()).runOneTask() else shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(2)
    }
}
