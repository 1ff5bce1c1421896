/*
 * Launches the app once and dumps its first screen, both as a printed semantics tree and as a PNG.
 * It waits for the title, lets Compose settle, then draws the activity's decor view into a bitmap
 * of the same size.
 */
package com.lorsatec.c72

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command. Robolectric creates RFIDApplication from the manifest and
 * starts MainActivity against the stand-in server, as an approved device; the first screen is
 * printed and saved to target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = TestApp()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun start() {
        // Waits up to 15 s for the title, then for idle, so that pending recompositions finish
        // before the capture.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("RFID Scanner")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        println(compose.onRoot().printToString())
        // target is created relative to the working directory before the file is written.
        File("target").mkdirs()
        compose.activityRule.scenario.onActivity { activity ->
            val view = activity.window.decorView
            // An ARGB_8888 bitmap at the view's laid-out size; the NATIVE graphics mode is what
            // makes view.draw produce real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument of 100 has no effect.
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen saved to target/start-screen.png")
    }
}
