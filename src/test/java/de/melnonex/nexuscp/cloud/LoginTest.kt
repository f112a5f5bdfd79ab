/*
 * Robolectric tests of signing in. A successful login stores the session, the e-mail, the space
 * list and the vault key, and attaches an SFTP client that can list the seeded root. Empty fields
 * and a wrong password keep the user on LoginActivity with a message and nothing stored. A stored
 * login goes straight on to MainActivity. Each test starts from TestSupport.setUp, which also
 * detaches any SFTP client.
 */
package de.melnonex.nexuscp.cloud

import android.view.View
import android.widget.EditText
import android.widget.TextView
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.VaultRepository
import de.melnonex.nexuscp.cloud.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = TestSupport.setUp()

    @Test fun signInStoresSessionAndAttachesSftp() {
        TestSupport.signIn()
        assertTrue(CredentialStore.isLoggedIn(ctx))
        assertEquals("demo@cloud.example", CredentialStore.getEmail(ctx))
        assertEquals(2, CredentialStore.getSpaces(ctx).size)
        assertTrue(VaultRepository.hasKey(ctx))
        val sftp = NexusApp.sftp!!
        // connect and list run inside runBlocking; the root listing must contain the seeded
        // /Dokumente folder.
        kotlinx.coroutines.runBlocking { sftp.connect(); assertTrue(sftp.list("/").any { it.fullPath == "/Dokumente" }) }
    }

    @Test fun emptyFieldAndWrongPasswordShowMessages() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val error = a.findViewById<TextView>(R.id.tv_error)
        a.findViewById<EditText>(R.id.et_email).setText("demo@cloud.example")
        // Only the e-mail is filled, so the message is set at once and no wait is needed.
        a.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("Bitte E-Mail und Passwort eingeben.", error.text.toString())

        a.findViewById<EditText>(R.id.et_password).setText("falsch")
        a.findViewById<View>(R.id.btn_login).performClick()
        // A wrong password is answered only after a round trip, so the test waits until the error
        // view is visible with the new text.
        TestSupport.waitUntil { error.visibility == View.VISIBLE && error.text.contains("falsch") }
        assertEquals("E-Mail oder Passwort falsch.", error.text.toString())
        // No activity is started and no session is stored after the failed attempt.
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(!CredentialStore.isLoggedIn(ctx))
    }

    @Test fun storedLoginGoesStraightOn() {
        TestSupport.signIn()
        // With the session stored but no SFTP client, opening LoginActivity must attach a new
        // client, start MainActivity and finish itself.
        NexusApp.detachSftp()
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
        assertTrue(NexusApp.sftp != null)
    }
}
