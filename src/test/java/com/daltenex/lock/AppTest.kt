/*
 * Base classes shared by the Robolectric UI tests and data tests. StandInTest calls StandIns.start
 * before each test. After each test it clears MysticDatabase.INSTANCE and the
 * AndroidViewModelFactory singleton. It also offers helpers that pump the main looper, register
 * launcher apps and make a picked image. AppTest adds two ordered rules: the first opens Room with
 * main-thread queries and then runs beforeLaunch, and the second launches MainActivity under a
 * StandardTestDispatcher. Subclasses override beforeLaunch to set up state before the activity's
 * first load, then drive the UI with the wait and PIN helpers.
 */
package com.daltenex.lock

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.daltenex.lock.db.MysticDatabase
import com.daltenex.lock.stubs.StandIns
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-ins. Drops the database singleton and the view-model factory's, which would
 * otherwise outlive each test's Application.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter rather than a stored value, so every use calls getDatabase again instead of
     * keeping a dao from an earlier test's database.
     */
    val dao get() = MysticDatabase.getDatabase(app).mysticDao()

    @Before
    fun startStandIns() {
        StandIns.start()
    }

    @After
    fun dropDatabase() {
        MysticDatabase.INSTANCE = null
        // Reflection clears AndroidViewModelFactory's private static _instance field. If that
        // field is renamed, getDeclaredField throws NoSuchFieldException and every test's teardown
        // fails.
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until [done] holds, as the app's Main dispatcher and Room's flows need. */
    fun awaitUntil(done: () -> Boolean) {
        // The budget is 10 000 ms. With a 10 ms sleep per pass, that allows roughly 1000 passes
        // before check throws "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Under Robolectric the main looper runs its queued tasks only when idled, so without
            // this call the condition could never change.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A launchable app in Robolectric's package manager. */
    fun installApp(packageName: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            // nonLocalizedLabel lets the package manager return the label directly, without a
            // resource lookup.
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        val activity = ComponentName(packageName, "$packageName.MainActivity")
        pm.addActivityIfNotPresent(activity)
        // The MAIN/LAUNCHER filter makes the package appear in queries for launchable activities.
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** A small JPEG in the cache folder, as a picker would hand it over. */
    fun pickedImage(): Uri {
        val file = File(app.cacheDir, "picked.jpg")
        // The image is an 8×8 solid red bitmap saved as JPEG at quality 90. Every call overwrites
        // the same picked.jpg.
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Returns a file Uri, which ContentResolver can open as it would a picker result.
        return Uri.fromFile(file)
    }
}

/**
 * Starts MainActivity as the app does; openApp sets a PIN and unlocks, as a user would.
 * The compose test's default unconfined dispatcher would recompose on Room's and Dispatchers.IO's
 * threads, so effects run queued on the main thread. The test recomposer's interceptor also takes
 * over Room's query dispatcher inside effects, so the database, the app's own class, is opened first
 * with main-thread queries allowed.
 */
@OptIn(ExperimentalTestApi::class)
abstract class AppTest : StandInTest() {
    /**
     * The lower order makes this rule wrap the compose rule, so the database exists and
     * beforeLaunch has run before MainActivity starts.
     */
    @get:Rule(order = 0)
    val database = object : ExternalResource() {
        override fun before() {
            // Setting the singleton directly means the app's getDatabase hands back this instance,
            // opened under the same file name.
            MysticDatabase.INSTANCE = Room.databaseBuilder(app, MysticDatabase::class.java, "mystic_lock.db")
                .allowMainThreadQueries()
                .build()
            beforeLaunch()
        }
    }

    /** Runs before MainActivity starts, so that the view model's first app list sees what it sets up. */
    open fun beforeLaunch() {}

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /**
     * fetchSemanticsNodes returns an empty list rather than failing when nothing matches, so
     * polling does not throw early. waitUntil throws only after the 10 s timeout.
     */
    fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitForDescription(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * performTextInput adds to whatever the field already holds, so two calls on one field join
     * their texts.
     */
    fun enterPin(label: String, pin: String) = rule.onNodeWithText(label).performTextInput(pin)

    /**
     * Always uses PIN 1234 and goes through setup before unlock, so it expects a fresh database
     * where the setup screen comes first.
     */
    fun openApp() {
        waitForText("Set PIN")
        enterPin("New PIN", "1234")
        enterPin("Confirm PIN", "1234")
        rule.onNodeWithText("Set PIN").performClick()
        waitForText("Unlock")
        enterPin("Enter PIN", "1234")
        rule.onNodeWithText("Unlock").performClick()
        waitForText("Apps locked")
    }
}
