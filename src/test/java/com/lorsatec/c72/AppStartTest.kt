/*
 * Checks a cold start end to end: the application is created from the manifest with its Hilt
 * component, MainActivity receives its injected managers, and an unknown device lands on the login
 * screen.
 */
package com.lorsatec.c72

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    private val app = TestApp(devices = TestApp.unknown())
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun startsFromTheManifestThroughHiltAndShowsTheLogin() {
        val application = ApplicationProvider.getApplicationContext<RFIDApplication>()
        // The generated SingletonC type shows that Hilt built the application's component.
        assertTrue(application.generatedComponent() is RFIDApplication_HiltComponents.SingletonC)
        compose.activityRule.scenario.onActivity {
            assertNotNull(it.appUpdateManager)
            assertNotNull(it.locationManager)
        }
        // Login shows only after asynchronous start-up work, so the test polls for up to 10 s
        // instead of asserting at once.
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Device Login")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Device Login").assertExists()
    }
}
