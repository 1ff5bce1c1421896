/*
 * Checks what the application and MainActivity set up at start: Sentry with device tags, the
 * keep-alive foreground service, the location permission request and the location settings prompt.
 * Location state must be in place before the activity launches. LocationOffTest and LocationOnTest
 * therefore pass location() as TestApp setup, which the RuleChain runs before the compose rule.
 * They are separate classes because each launch sees only one location state.
 */
package com.lorsatec.c72

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorsatec.c72.service.AppKeepAliveService
import io.sentry.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Grants location permission and turns the location providers on or off. */
private fun location(enabled: Boolean) {
    // Both permissions are granted, so start-up goes on to check the providers instead of asking.
    shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val locationManager = shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    // The GPS and network providers are switched together, so "off" means no provider at all.
    locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
    locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled)
}

/**
 * Keeps only the intent actions, so a check can look for one kind of screen, such as location
 * settings.
 */
private fun startedActivityActions() = startedActivities().map { it.action }

@RunWith(AndroidJUnit4::class)
class StartupTest {
    private val app = TestApp()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun sentryIsEnabledWithTheDeviceTags() {
        var tags = emptyMap<String, String>()
        // configureScope hands over the current scope, and its tags are copied into the local map.
        Sentry.configureScope { tags = it.tags }
        assertTrue(Sentry.isEnabled())
        assertEquals("prod", tags["flavor"])
        // Robolectric's device has no ANDROID_ID yet when the application starts.
        assertEquals("unknown", tags["device_id"])
    }

    @Test
    fun keepAliveRunsInTheForegroundUntilTheActivityFinishes() {
        // The keep-alive service must be the first service started at start-up.
        val intent = shadowOf(application).nextStartedService
        assertEquals(AppKeepAliveService::class.java.name, intent.component!!.className)
        // Robolectric records a started service but does not run it, so the test builds the
        // service from the recorded intent to reach onStartCommand.
        val service = Robolectric.buildService(AppKeepAliveService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(AppKeepAliveService.CHANNEL_ID, notification.channelId)
        // The ongoing flag keeps the user from swiping the notification away.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // The channel must have been created with the NotificationManager, not only named in the
        // notification.
        assertNotNull((application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotificationChannel(AppKeepAliveService.CHANNEL_ID))

        // Recreating destroys the old activity but must not stop the service.
        compose.activityRule.scenario.recreate()
        assertNull(shadowOf(application).nextStoppedService)

        // Moving to DESTROYED finishes the activity, and only that stops the service.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertEquals(AppKeepAliveService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
    }

    @Test
    fun locationPermissionIsAskedForWhenNoneIsHeld() {
        // No location permission is held at launch, so start-up requests both permissions at once.
        compose.activityRule.scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertEquals(
                setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                request.requestedPermissions.toSet()
            )
        }
    }
}

@RunWith(AndroidJUnit4::class)
class LocationOffTest {
    private val app = TestApp(setup = { location(enabled = false) })
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun locationSettingsOpenWhenLocationIsOff() {
        // With both providers off, start-up opens the system location settings.
        assertTrue(Settings.ACTION_LOCATION_SOURCE_SETTINGS in startedActivityActions())
    }
}

@RunWith(AndroidJUnit4::class)
class LocationOnTest {
    private val app = TestApp(setup = { location(enabled = true) })
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun loginSucceedsWithoutAFixWhenPlayServicesGiveNone() {
        // Login completes even though no location fix is available, and the settings screen is not
        // opened because location is on.
        compose.waitForText("Device: Dock 1 · Site: Main Warehouse")
        assertTrue(Settings.ACTION_LOCATION_SOURCE_SETTINGS !in startedActivityActions())
    }
}
