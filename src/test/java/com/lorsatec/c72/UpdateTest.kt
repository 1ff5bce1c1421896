package com.lorsatec.c72

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.lorsatec.c72.service.AppUpdateManager
import com.lorsatec.c72.service.UpdateCheckWorker
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ForcedUpdateTest {
    private val app = TestApp(setup = {
        offer(versionCode = 21)
        apk("app.apk", "com.lorsatec.c72")
    })
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun newerVersionBlocksTheAppThenDownloadsAndStartsTheInstaller() {
        compose.waitForText("Version 2.2.0 must be installed to go on.")
        compose.onNodeWithText("Device Login").assertDoesNotExist()

        compose.onNodeWithText("Update Now").performClick()
        compose.waitForText("Installing...")
        // The installer is started in a main-thread task posted after the state changes.
        val started = mutableListOf<Intent>()
        runMainLooperUntil {
            started += startedActivities()
            started.any { it.action == Intent.ACTION_INSTALL_PACKAGE }
        }
        val installer = started.single { it.action == Intent.ACTION_INSTALL_PACKAGE }
        assertEquals("content://com.lorsatec.c72.fileprovider/updates/update.apk", installer.data.toString())
        assertFalse(AppUpdateManager(application).hasPendingUpdate())
    }

}

@RunWith(AndroidJUnit4::class)
class ForeignApkTest {
    private val app = TestApp(setup = {
        offer(versionCode = 21, apk = "other.apk")
        apk("other.apk", "com.example.other")
    })
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun apkOfAnotherPackageIsRefused() {
        compose.waitForText("Update Now")
        compose.onNodeWithText("Update Now").performClick()

        compose.waitForText("Invalid update package")
        compose.onNodeWithText("Retry").assertExists()
        assertTrue(AppUpdateManager(application).hasPendingUpdate())
    }
}

@RunWith(AndroidJUnit4::class)
class UpdateCheckTest {
    private val app = TestApp(setup = { File(dir, "latest.json").writeText("""{"prod": {"versionCode": """) })
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun malformedUpdateInfoShowsInTheAppInfoSheetAndAnEqualVersionIsUpToDate() {
        compose.waitForText("Clear Tags")
        compose.onNodeWithContentDescription("Info").performClick()
        compose.waitForText("Invalid update data from server")
        compose.onNodeWithText("Version: 2.1.0").assertExists()
        compose.onNodeWithText("Device: Dock 1").assertExists()

        app.offer(versionCode = 20)
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText("You're up to date!")
    }
}

@RunWith(AndroidJUnit4::class)
class UpdateCheckWorkerTest {
    @get:Rule
    val app = TestApp(setup = { offer(versionCode = 21) })

    @Test
    fun dailyWorkIsFirstDueAtEightAndStoresThePendingUpdate() {
        val info = WorkManager.getInstance(application).getWorkInfosForUniqueWork("update_check_work").get().single()
        val next8 = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            if (before(Calendar.getInstance())) add(Calendar.DAY_OF_YEAR, 1)
        }
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals((next8.timeInMillis - System.currentTimeMillis()).toDouble(), info.initialDelayMillis.toDouble(), 60_000.0)
        assertEquals(TimeUnit.HOURS.toMillis(24), info.periodicityInfo!!.repeatIntervalMillis)

        runBlocking { TestListenableWorkerBuilder<UpdateCheckWorker>(application).build().doWork() }
        assertEquals(AppUpdateManager.UpdateInfo("2.2.0", app.url("app.apk")), AppUpdateManager(application).getPendingUpdate())

        // Once version 21 is installed, the same offer is no longer an update.
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).longVersionCode = 21
        runBlocking { AppUpdateManager(application).checkForUpdate() }
        assertNull(AppUpdateManager(application).getPendingUpdate())
    }
}
