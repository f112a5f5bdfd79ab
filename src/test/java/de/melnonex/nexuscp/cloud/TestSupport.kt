package de.melnonex.nexuscp.cloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import de.melnonex.nexuscp.cloud.ui.login.LoginActivity
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandIns

/** Stand-ins on loopback, the app's providers, and waiting for work that runs off the main thread. */
object TestSupport {
    /**
     * lazy creates one temporary folder per JVM, shared by every test; setUp resets its contents.
     */
    val work: File by lazy { Files.createTempDirectory("nexuscp-test").toFile() }
    /**
     * A getter, so every use points into the same work folder.
     */
    val storage: File get() = File(work, "storage")

    fun setUp() {
        StandIns.start(work)
        // Every test starts from the data file's files in each space.
        StandIns.data.seed.forEach { (space, files) ->
            StandIns.spaceRoot(space).apply { deleteRecursively(); mkdirs() }
            files.forEach { (path, text) -> File(StandIns.spaceRoot(space), path).apply { parentFile.mkdirs(); writeText(text) } }
        }
        // Files placed on the device by an earlier test are removed.
        storage.deleteRecursively()
        StandIns.setUpAndroid(storage)
        // No SFTP session from an earlier test stays attached.
        NexusApp.detachSftp()
    }

    /** Runs the main looper until [cond] holds, while IO coroutines and servers work on their threads. */
    fun waitUntil(timeoutMs: Long = 20_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs the tasks posted to the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            // Throws IllegalStateException once the deadline (20 seconds by default) has passed.
            // The check runs about every 20 ms.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Signs in on the login screen as a user does; returns the intent it starts (MainActivity). */
    fun signIn(email: String = StandIns.demoEmail, password: String = StandIns.demoPassword): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_email).setText(email)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        // peek leaves the intent in place, and the next line then takes it.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        return next
    }

    /**
     * Uses an explicit intent for the class, as an activity started from elsewhere in the app
     * would get.
     */
    fun <T : Activity> start(cls: Class<T>): T =
        Robolectric.buildActivity(cls, Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()
}
