/*
 * Drives the trigger-based scan flow. Tags are put in the reader's field with putInField, and the
 * trigger key is held until enough rows are stored in Room. The tests then check the list, each
 * tag's send status and what the server recorded. ScanTest covers duplicate reads, sending on
 * release, deletion, clearing, refused sends, a failed reader start and a reopened app.
 * TagSyncServiceTest runs the background sync service before the activity exists, then checks how
 * the activity shows the error the service stored.
 */
package com.lorsatec.c72

import android.content.Context
import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonParser
import com.lorsatec.c72.data.database.AppDatabase
import com.lorsatec.c72.data.model.RFIDTag
import com.lorsatec.c72.data.model.SendStatus
import com.lorsatec.c72.service.TagSyncService
import com.rscja.deviceapi.RFIDWithUHFUART
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A getter, so each use calls getDatabase again instead of holding one DAO reference.
 */
private val dao get() = AppDatabase.getDatabase(application).rfidTagDao()

/**
 * Blocks on the suspend query and reduces the rows to a set of tag IDs, so neither order nor
 * duplicates affect comparisons.
 */
private fun storedTags(status: SendStatus) = runBlocking { dao.getTagsByStatus(status) }.map { it.tagId }.toSet()

/**
 * The preferences in which the background sync leaves its error_message for the UI to pick up.
 */
private fun syncErrorPrefs() = application.getSharedPreferences("sync_error_prefs", Context.MODE_PRIVATE)

@RunWith(AndroidJUnit4::class)
class ScanTest {
    private val app = TestApp()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Holds the trigger until [count] tags are stored, then lets it go. The read loop keeps the main
     * looper busy while the trigger is held, so it runs task by task rather than to idle.
     */
    private fun scan(count: Int, scenario: ActivityScenario<MainActivity> = compose.activityRule.scenario) {
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        // Key code 293 is delivered straight to the activity as a press; the matching release
        // below ends the read and leads to the send.
        activity.onKeyDown(293, KeyEvent(KeyEvent.ACTION_DOWN, 293))
        // Both statuses are counted, because a quick send may already have moved tags to SENT
        // before the condition is checked.
        runMainLooperUntil { storedTags(SendStatus.NOT_SENT).size + storedTags(SendStatus.SENT).size >= count }
        activity.onKeyUp(293, KeyEvent(KeyEvent.ACTION_UP, 293))
    }

    // Counts semantics nodes that contain the text anywhere, so a suffix such as "· SENT" matches
    // every row with that status.
    private fun rowsWith(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size

    @Test
    fun eachTagIsStoredOnceAndSentWhenTheTriggerIsReleased() {
        compose.waitForText("Clear Tags")
        // E200A1 is in the field twice, yet scan(3) and the checks below expect three rows: a tag
        // that is read again is not stored again.
        RFIDWithUHFUART.putInField("E200A1", "E200B2", "E200A1", "E200C3")
        scan(3)

        compose.waitUntil(10_000) { rowsWith("· SENT") == 3 }
        assertEquals(0, rowsWith("NOT_SENT"))
        assertEquals(setOf("E200A1", "E200B2", "E200C3"), storedTags(SendStatus.SENT))
        // The server must have received each tag exactly once; the barcode field of each recorded
        // body is sorted, so the order of sends does not matter.
        assertEquals(
            listOf("E200A1", "E200B2", "E200C3"),
            app.scans().map { JsonParser.parseString(it).asJsonObject["barcode"].asString }.sorted()
        )
    }

    @Test
    fun oneTagIsDeletedThenAllAreCleared() {
        compose.waitForText("Clear Tags")
        RFIDWithUHFUART.putInField("E200A1", "E200B2")
        scan(2)
        compose.waitUntil(10_000) { rowsWith("· SENT") == 2 }

        // The delete button's content description carries the tag ID, which picks out a single
        // row.
        compose.onNodeWithContentDescription("Delete E200A1").performClick()
        compose.waitUntil { rowsWith("E200A1") == 0 }
        assertEquals(setOf("E200B2"), storedTags(SendStatus.SENT))

        // The next scan stores what it reads, and not the deleted tag again.
        RFIDWithUHFUART.clearField()
        RFIDWithUHFUART.putInField("E200C3")
        // scan(2) counts E200B2, which is still stored, plus the new E200C3, so it returns as soon
        // as the new tag is in.
        scan(2)
        compose.waitUntil(10_000) { rowsWith("· SENT") == 2 }
        assertEquals(setOf("E200B2", "E200C3"), storedTags(SendStatus.SENT) + storedTags(SendStatus.NOT_SENT))

        compose.onNodeWithText("Clear Tags").performClick()
        compose.waitUntil { rowsWith("E200B2") == 0 && rowsWith("E200C3") == 0 }
        // Clear Tags empties the database as well as the list.
        assertEquals(emptySet<String>(), storedTags(SendStatus.SENT))
    }

    @Test
    fun refusedSendLeavesTagsUnsentAndStartsTheSyncService() {
        compose.waitForText("Clear Tags")
        // Overwriting auth_token with a value the server refuses makes every send fail.
        application.getSharedPreferences("token_prefs", Context.MODE_PRIVATE).edit().putString("auth_token", "forged").commit()
        RFIDWithUHFUART.putInField("E200A1", "E200B2")
        scan(2)

        // Three attempts with 2 s and 4 s between them.
        val started = mutableListOf<String?>()
        runMainLooperUntil(Duration.ofMillis(100)) {
            // Drains the started-service queue until it is empty, since other services such as the
            // keep-alive one are started too; polling stops once TagSyncService appears.
            generateSequence { shadowOf(application).nextStartedService }.forEach { started += it.component?.className }
            TagSyncService::class.java.name in started
        }
        // After the retries, the tags stay NOT_SENT and the server has recorded no scan.
        assertEquals(setOf("E200A1", "E200B2"), storedTags(SendStatus.NOT_SENT))
        assertEquals(emptyList<String>(), app.scans())
    }

    @Test
    fun readerThatFailsToStartShowsItsErrorAndStartsAgainOnResume() {
        // Makes the reader fail to start as if another app held it, so the error text must show
        // instead of the list.
        RFIDWithUHFUART.setHeldByAnotherApp(true)
        compose.waitForText("RFID reader failed to initialize — restart the app or check if another app is using the scanner")

        RFIDWithUHFUART.setHeldByAnotherApp(false)
        // Moving to CREATED and back runs onPause, onStop, onStart and onResume, and the resume
        // must start the reader again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        RFIDWithUHFUART.putInField("E200E5")
        scan(1)
        compose.waitForText("E200E5")
    }

    @Test
    fun triggerReadsAfterTheAppIsClosedAndOpenedAgain() {
        compose.waitForText("Clear Tags")
        // Closing destroys the first activity; the reader must still work for the next one.
        compose.activityRule.scenario.close()

        ActivityScenario.launch(MainActivity::class.java).use { reopened ->
            compose.waitForText("Clear Tags")
            RFIDWithUHFUART.putInField("E200F6")
            // The trigger goes to the reopened activity, because the rule's own scenario is
            // closed.
            scan(1, reopened)
            compose.waitUntil(10_000) { rowsWith("· SENT") == 1 }
            assertEquals(setOf("E200F6"), storedTags(SendStatus.SENT))
        }
    }
}

@RunWith(AndroidJUnit4::class)
class TagSyncServiceTest {
    /**
     * TestApp runs this setup before the compose rule launches MainActivity, so the service has
     * already failed and stored its error when the activity starts.
     */
    private val app = TestApp(setup = {
        // The service runs before any login, so there is no token to send the tag with.
        runBlocking { dao.insertTag(RFIDTag("E200D4")) }
        Robolectric.buildService(TagSyncService::class.java).create().startCommand(0, 1)
        runMainLooperUntil { syncErrorPrefs().getString("error_message", null) != null }
    })
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun backgroundFailureShowsOnceAsAWarning() {
        compose.waitForText("Sync failed: Token is not valid")
        // Showing the message also removes it from preferences, so it appears only once.
        assertNull(syncErrorPrefs().getString("error_message", null))

        compose.onNodeWithContentDescription("dismiss").performClick()
        compose.onNodeWithText("Sync failed: Token is not valid").assertDoesNotExist()
        // Dismissing hides the warning but leaves the tag unsent.
        assertEquals(setOf("E200D4"), storedTags(SendStatus.NOT_SENT))
    }
}
