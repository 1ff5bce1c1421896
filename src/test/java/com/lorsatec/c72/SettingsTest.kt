/*
 * Drives the settings sheet on MainActivity and checks each change in three places: the reader's
 * own values, the view model state and what ScannerPreferences stored. Each test opens the sheet
 * from the main screen and may switch tab. It then acts through the UI, or calls the view model
 * directly to reach values the UI cannot set. The saved getter reloads preferences on every
 * access, so each assertion sees what is currently stored.
 */
package com.lorsatec.c72

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorsatec.c72.service.RFIDService
import com.lorsatec.c72.ui.screens.StringListViewModel
import com.lorsatec.c72.utils.ScannerPreferences
import com.rscja.deviceapi.RFIDWithUHFUART
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    private val app = TestApp()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private val saved get() = ScannerPreferences(application).loadSettings()

    /** The view model MainActivity holds, as its hiltViewModel() call finds it. */
    private fun viewModel(): StringListViewModel {
        lateinit var viewModel: StringListViewModel
        compose.activityRule.scenario.onActivity { viewModel = ViewModelProvider(it)[StringListViewModel::class.java] }
        return viewModel
    }

    private fun openSettings(tab: String? = null) {
        // Waits for the main screen first, so the tap lands on a Settings button that has been
        // rendered.
        compose.waitForText("Clear Tags")
        compose.onNodeWithContentDescription("Settings").performClick()
        tab?.let { compose.onNodeWithText(it).performClick() }
    }

    @Test
    fun powerAndRegionAreAppliedSavedAndAppliedAgainWhenTheReaderStarts() {
        openSettings()
        // The power slider is the only node with a SetProgress action; setting 20 moves it as a
        // drag would.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        // Tapping the shown region opens the choices, and the next tap picks ETSI.
        compose.onNodeWithText("FCC (United States) 902-928 MHz").performClick()
        compose.onNodeWithText("ETSI (Europe) 865-868 MHz").performClick()
        compose.onNodeWithText("Apply Settings").performClick()

        // The sheet closes after applying, and the test takes that as the sign the apply has
        // finished.
        compose.waitUntil { compose.onAllNodes(androidx.compose.ui.test.hasText("Apply Settings")).fetchSemanticsNodes().isEmpty() }
        assertEquals(20, saved.power)
        // The ETSI choice is expected to be saved as frequency code 4.
        assertEquals(4, saved.frequency)

        // Asking for 35 saves 30, so power is capped at 30 before saving; power is then set back
        // to 20.
        viewModel().setPower(35)
        assertEquals(30, saved.power)
        viewModel().setPower(20)

        // A new RFIDService built from the same preferences starts with the saved power and
        // frequency, which shows they are applied again when the reader starts.
        val restarted = RFIDService(application, ScannerPreferences(application))
        assertEquals(20, restarted.currentPower.value)
        assertEquals(4, restarted.currentFrequency.value)
    }

    @Test
    fun gen2AndModeSettingsAreAppliedAndSavedWithQKeptWithin0To15() {
        openSettings("Gen2 & Mode")
        compose.onNodeWithText("S2").performScrollTo().performClick()
        compose.onNodeWithText("EPC+TID").performScrollTo().performClick()
        // Thirteen taps on + are expected to end at 15, the top of the 0 to 15 range, with no
        // overshoot.
        repeat(13) { compose.onNodeWithText("+").performScrollTo().performClick() }

        compose.waitForText("Q value: 15")
        assertEquals(2, RFIDWithUHFUART.getInstance().gen2.querySession)
        assertEquals(15, RFIDWithUHFUART.getInstance().gen2.startQ)
        // ScannerSettings is compared as a whole, so every other field must still hold its
        // default, and EPC+TID must be saved as readMode 1.
        assertEquals(ScannerPreferences.ScannerSettings(session = 2, qValue = 15, readMode = 1), saved)
    }

    @Test
    fun deviceInfoShowsTheReadersValuesAndRefreshes() {
        openSettings("Device Info")
        // Device values load asynchronously, so the test waits for the firmware line before
        // checking the others.
        compose.waitForText("Firmware: STANDIN-UHF-1.0")
        compose.onNodeWithText("Hardware: STANDIN-HW-1").assertExists()
        compose.onNodeWithText("Temperature: 35 °C").assertExists()

        // Changing power through the view model is expected to change the reported temperature, so
        // Refresh must read the reader again rather than show old values.
        viewModel().setPower(3)
        compose.onNodeWithText("Refresh").performClick()
        compose.waitForText("Temperature: 26 °C")
    }

    @Test
    fun settingTheReaderRefusesKeepsTheOldValueAndShowsTheError() {
        openSettings("Gen2 & Mode")
        compose.onNodeWithText("S1").performClick()
        compose.waitUntil { saved.session == 1 }

        // The reader refuses session 7, so setSession must report the failure.
        viewModel().setSession(7)
        compose.waitForText("Failed to set session to S7")
        // After the refusal, the view model, the saved settings and the reader all keep session 1.
        assertEquals(1, viewModel().currentSession.value)
        assertEquals(1, saved.session)
        assertEquals(1, RFIDWithUHFUART.getInstance().gen2.querySession)
    }
}
