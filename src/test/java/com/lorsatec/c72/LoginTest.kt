/*
 * Covers device authorization on the login screen and the lifetime of the saved token. The UI
 * tests start with an unknown device, then rewrite devices.json in the TestApp directory and press
 * Try Again, so the next attempt sees the new device state. The token test builds the repository
 * by hand from the real Retrofit service, the database DAO and TokenManager. It then backdates the
 * saved timestamp in the same preferences.
 */
package com.lorsatec.c72

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorsatec.c72.data.api.RFIDApiService
import com.lorsatec.c72.data.database.AppDatabase
import com.lorsatec.c72.data.repository.RFIDRepository
import com.lorsatec.c72.data.repository.TokenManager
import com.lorsatec.c72.di.NetworkModule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LoginTest {
    private val app = TestApp(devices = TestApp.unknown())
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun unknownDeviceIsRefusedAndLogsInOnceApprovedWhenTriedAgain() {
        compose.waitForText("Device not authorized")
        // An unauthorized device must never reach the screen titled RFID Scanner.
        compose.onNodeWithText("RFID Scanner").assertDoesNotExist()

        File(app.dir, "devices.json").writeText(TestApp.approved(name = "Gate 3", site = "North Yard"))
        compose.onNodeWithText("Try Again").performClick()

        // The device and site names from the approved record show once login succeeds, and the
        // login screen is gone.
        compose.waitForText("Device: Gate 3 · Site: North Yard")
        compose.onNodeWithText("Device Login").assertDoesNotExist()
    }

    @Test
    fun pendingDeviceSeesItsCodeAndStaysLoggedOut() {
        compose.waitForText("Device not authorized")
        File(app.dir, "devices.json").writeText(TestApp.pending(otp = 4821))
        compose.onNodeWithText("Try Again").performClick()

        // A pending device sees its one-time code but stays on the login screen, with no tag list
        // behind it.
        compose.waitForText("4821")
        compose.onNodeWithText("Device Login").assertExists()
        compose.onNodeWithText("Clear Tags").assertDoesNotExist()
    }

    @Test
    fun tokenIsValidFor24HoursOnly() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokenManager = TokenManager(context)
        val repository = RFIDRepository(
            NetworkModule.provideRetrofit().create(RFIDApiService::class.java),
            AppDatabase.getDatabase(context).rfidTagDao(),
            tokenManager
        )
        // No token has been saved yet, so getToken returns a failure result rather than a value.
        assertTrue(repository.getToken().isFailure)

        tokenManager.saveToken("abc")
        assertEquals("abc", repository.getToken().getOrThrow())

        // The timestamp is moved back exactly 24 hours, so a token at that limit already counts as
        // expired; commit() writes synchronously, so the next read sees the change.
        context.getSharedPreferences("token_prefs", Context.MODE_PRIVATE).edit()
            .putLong("token_timestamp", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit()
        assertTrue(repository.getToken().isFailure)
    }
}
