// The start command (README): runs the app's launcher activity in Robolectric, the host that stands in for a
// phone, against the stand-ins on loopback; signs in with -Demail / -Dpassword as a user would and prints what
// the overview screen then shows. Run with: mvn -q test -Dtest=StartApp -Demail=... -Dpassword=...
package standin

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.ui.login.LoginActivity
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test fun run() {
        val work = Files.createTempDirectory("nexuscp-start").toFile()
        StandIns.start(work)
        StandIns.setUpAndroid(java.io.File(work, "storage"))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_email).setText(System.getProperty("email", StandIns.demoEmail))
        login.findViewById<EditText>(R.id.et_password).setText(System.getProperty("password", StandIns.demoPassword))
        login.findViewById<View>(R.id.btn_login).performClick()
        val error = login.findViewById<TextView>(R.id.tv_error)
        val next = settle { shadowOf(login).peekNextStartedActivity() ?: error.takeIf { it.visibility == View.VISIBLE } }
        if (next !is android.content.Intent) { println("Anmeldung: ${error.text}"); return }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<android.app.Activity>
        val main = Robolectric.buildActivity(cls, next).setup().get()
        val root = main.findViewById<View>(R.id.fragment_container)
        settle { (root.findViewById<ViewGroup>(R.id.recent_files_container)?.childCount ?: 0).takeIf { it > 0 } }
        Thread.sleep(1000); shadowOf(Looper.getMainLooper()).idle()
        println("== ${main.javaClass.simpleName}")
        texts(root).forEach { println(it) }
    }

    private fun <T> settle(cond: () -> T?): T? {
        repeat(1000) { shadowOf(Looper.getMainLooper()).idle(); cond()?.let { return it }; Thread.sleep(20) }
        return null
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
