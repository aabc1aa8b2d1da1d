/*
 * A single test starts MainActivity, waits for the PIN setup screen and saves the window's
 * contents to target/screenshots/start.png. NATIVE graphics mode makes Robolectric draw real
 * pixels, so the saved PNG shows the screen.
 */
package com.daltenex.lock

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start, for a person to try the app here: MainActivity under Robolectric, with the stand-ins
 * running. Saves a screenshot of the first screen. Run by `mvn -q test -Dtest=LaunchApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    @Test
    fun launch() {
        waitForText("Set PIN")
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // mkdirs creates the screenshots folder if it is missing. The path is relative to the
        // directory the test runs in.
        val file = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity started; screenshot saved to ${file.absolutePath}")
    }
}
