/*
 * Robolectric tests of the password vault. They cover adding and editing entries in VaultActivity,
 * encrypted upload to .vault/vault.enc in space sp-1001, and pulling that file back after app data
 * is cleared. They also check that a pull keeps a newer local vault and ignores a cloud file under
 * another key, that a save without a key is refused, the VaultCrypto round trip, and the autofill
 * service reached through its binder. setUp deletes the cloud file, so each test decides whether
 * it exists; background pushes are awaited by polling for the file or for changed bytes.
 */
package de.melnonex.nexuscp.cloud

import android.app.Activity
import android.app.assist.AssistStructure
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.os.ICancellationSignal
import android.os.Looper
import android.service.autofill.AutofillService
import android.service.autofill.FillContext
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.IAutoFillService
import android.service.autofill.IFillCallback
import android.service.autofill.ISaveCallback
import android.service.autofill.SaveRequest
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.melnonex.nexuscp.cloud.TestSupport.waitUntil
import de.melnonex.nexuscp.cloud.model.Vault
import de.melnonex.nexuscp.cloud.model.VaultEntry
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.VaultAutofillService
import de.melnonex.nexuscp.cloud.service.VaultCrypto
import de.melnonex.nexuscp.cloud.service.VaultRepository
import de.melnonex.nexuscp.cloud.ui.vault.VaultActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class VaultTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Read on each access, from the current root of space sp-1001.
     */
    private val cloudFile get() = File(StandIns.spaceRoot("sp-1001"), ".vault/vault.enc")

    @Before fun setUp() { TestSupport.setUp(); cloudFile.delete() }

    private fun VaultActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView)
    private fun VaultActivity.row(i: Int): View = rows().getChildAt(i)
    private fun VaultActivity.emptyShown() = findViewById<View>(R.id.emptyState).visibility == View.VISIBLE

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the entry dialog with [open], types [title] (and [user]), saves; returns the password. */
    private fun edit(open: View, title: String, user: String? = null, generate: Boolean = false): String {
        open.performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.findViewById<EditText>(R.id.etTitle)!!.setText(title)
        user?.let { d.findViewById<EditText>(R.id.etUsername)!!.setText(it) }
        if (generate) d.findViewById<View>(R.id.btnGenerate)!!.performClick()
        // Read after the optional generate click and before saving, so it is the generated
        // password when generate is true.
        val pass = d.findViewById<EditText>(R.id.etPassword)!!.text.toString()
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after OK lets the save reach the list before the caller reads rows.
        idle()
        return pass
    }

    @Test fun addEditCopyAndPullOnSecondInstall() {
        TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateTo(R.id.nav_settings)
        idle()
        main.findViewById<View>(R.id.row_security).performClick()
        // The security row starts VaultActivity, and the recorded intent is used to build it.
        val a = Robolectric.buildActivity(VaultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(a.emptyShown())

        val pass = edit(a.findViewById(R.id.fabAdd), "Mailkonto", "max@mail.example", generate = true)
        // A generated password has 20 characters.
        assertEquals(20, pass.length)
        waitUntil { cloudFile.exists() }
        // The bytes of the first upload, so the push after the edit can be seen as a change.
        val first = cloudFile.readBytes()
        edit(a.row(0), "Mailkonto privat")
        assertEquals(1, a.rows().adapter!!.itemCount)
        assertEquals("Mailkonto privat", a.row(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        waitUntil { !cloudFile.readBytes().contentEquals(first) }
        // ISO_8859_1 maps every byte to one char, so the plain-text search cannot trip over
        // invalid sequences; title, user name and password must not appear in clear.
        val cloud = String(cloudFile.readBytes(), Charsets.ISO_8859_1)
        listOf("Mailkonto", "max@mail.example", pass).forEach { assertFalse(it, it in cloud) }

        val search = a.findViewById<EditText>(R.id.etSearch)
        // Search matches the user name regardless of case; a term matching nothing shows the empty
        // state.
        search.setText("MAIL.example"); assertFalse(a.emptyShown())
        search.setText("bank"); assertTrue(a.emptyShown())
        search.setText(""); idle()
        a.row(0).findViewById<View>(R.id.btnCopyPass).performClick()
        assertEquals(pass, ctx.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Passwort kopiert.", ShadowToast.getTextOfLatestToast())

        // Second install: app data gone, same login.
        VaultRepository.clear(ctx); CredentialStore.clear(ctx); NexusApp.detachSftp()
        TestSupport.signIn()
        val b = TestSupport.start(VaultActivity::class.java)
        waitUntil { b.rows().adapter!!.itemCount == 1 }
        assertEquals("Mailkonto privat", VaultRepository.loadLocal(ctx).entries.single().title)
    }

    @Test fun newerLocalKeptForeignCloudCopyIgnoredNoKeyNoSave() = runBlocking {
        TestSupport.signIn()
        VaultRepository.saveLocal(ctx, listOf(VaultEntry(title = "alt")))
        VaultRepository.pushToCloud(ctx)
        // Advancing the main looper's clock by a second puts the later local save of neu after the
        // pushed copy of alt, so pullFromCloud returns false and keeps neu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        VaultRepository.saveLocal(ctx, listOf(VaultEntry(title = "neu")))
        assertFalse(VaultRepository.pullFromCloud(ctx))
        assertEquals("neu", VaultRepository.loadLocal(ctx).entries.single().title)

        // Same salt but a different password gives a different key; even with Long.MAX_VALUE in
        // its first field, a vault encrypted under it is not taken over the local one.
        val other = VaultCrypto.deriveKey("anders".toCharArray(), VaultCrypto.saltFor(StandIns.demoEmail))
        val foreign = Gson().toJson(Vault(Long.MAX_VALUE, listOf(VaultEntry(title = "fremd")))).toByteArray()
        cloudFile.writeBytes(VaultCrypto.encrypt(foreign, other))
        assertFalse(VaultRepository.pullFromCloud(ctx))
        assertEquals("neu", VaultRepository.loadLocal(ctx).entries.single().title)

        // With the vault key cleared, saving an entry shows the no-key toast and writes no local
        // vault file.
        VaultRepository.clear(ctx)
        val a = TestSupport.start(VaultActivity::class.java)
        edit(a.findViewById(R.id.fabAdd), "ohne Schlüssel")
        assertEquals("Kein Tresorschlüssel — bitte neu anmelden.", ShadowToast.getTextOfLatestToast())
        assertFalse(File(ctx.filesDir, "vault.enc").exists())
    }

    @Test fun cryptoRoundTripWrongKeyAndChangedBlobFail() {
        // A fixed 32-byte key whose bytes run 0 to 31; decrypting with any other key, here a fresh
        // ByteArray(32), must fail.
        val key = VaultCrypto.keyFromRaw(ByteArray(32) { it.toByte() })
        val blob = VaultCrypto.encrypt("geheim".toByteArray(), key)
        assertEquals("geheim", String(VaultCrypto.decrypt(blob, key)))
        assertTrue(runCatching { VaultCrypto.decrypt(blob, VaultCrypto.keyFromRaw(ByteArray(32))) }.isFailure)
        // Changing only the last byte of the blob must also make decryption fail.
        blob[blob.size - 1] = (blob.last() + 1).toByte()
        assertTrue(runCatching { VaultCrypto.decrypt(blob, key) }.isFailure)
    }

    /** Through the binder the framework binds to, with the structure of a real form. */
    @Test fun autofillOffersMatchingEntryAndSavesLogin() {
        TestSupport.signIn()
        val form = Robolectric.buildActivity(Activity::class.java).setup().get()
        // One field is marked by its username hint, the other only by its password input type.
        val user = EditText(form).apply { setAutofillHints(View.AUTOFILL_HINT_USERNAME) }
        val pass = EditText(form).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        form.setContentView(LinearLayout(form).apply { addView(user); addView(pass) })
        idle()
        // Binding with the SERVICE_INTERFACE action yields the service's binder, which the test
        // calls as the system would.
        val service = IAutoFillService.Stub.asInterface(
            Robolectric.setupService(VaultAutofillService::class.java).onBind(Intent(AutofillService.SERVICE_INTERFACE)))
        // ActivityThread stamps the activity's component onto the structure it hands over.
        fun contexts() = arrayListOf(FillContext(1,
            AssistStructure(form, true, 0).apply { activityComponent = form.componentName }, pass.autofillId))
        // The callback stores the reply in a local variable, and idle lets a reply posted to the
        // main looper arrive; null means no reply came.
        fun fill(): FillResponse? {
            var response: FillResponse? = null
            service.onFillRequest(FillRequest(1, contexts(), arrayListOf(), null, 0, null, null), object : IFillCallback.Stub() {
                override fun onCancellable(s: ICancellationSignal?) {}
                override fun onSuccess(r: FillResponse?) { response = r }
                override fun onFailure(id: Int, m: CharSequence?) {}
            })
            idle()
            return response
        }
        // true for onSuccess, false for onFailure, null when neither was called.
        fun save(): Boolean? {
            var saved: Boolean? = null
            service.onSaveRequest(SaveRequest(contexts(), null, arrayListOf()), object : ISaveCallback.Stub() {
                override fun onSuccess(i: IntentSender?) { saved = true }
                override fun onFailure(m: CharSequence?) { saved = false }
            })
            idle()
            return saved
        }

        // No entry for this app yet: nothing to fill, but saving the login is offered.
        fill()!!.let { assertNull(it.datasets); assertNotNull(it.saveInfo) }
        // Of the two entries, only the one whose url equals this app's package name matches the
        // form, so one dataset with its user name and password is expected.
        VaultRepository.saveLocal(ctx, listOf(
            VaultEntry(username = "max", password = "alt", url = ctx.packageName),
            VaultEntry(username = "max", password = "bank", url = "bank.example")))
        assertEquals(listOf("max", "alt"), fill()!!.datasets.single().fieldValues.map { it.textValue.toString() })

        // Saving with new text in the fields replaces the matching entry's password instead of
        // adding an entry.
        user.setText("max"); pass.setText("neu")
        assertEquals(true, save())
        assertEquals("neu", VaultRepository.loadLocal(ctx).entries.single { it.url == ctx.packageName }.password)
        waitUntil { cloudFile.exists() }

        // A key from another password cannot read the local vault: the save fails and keeps it.
        val local = File(ctx.filesDir, "vault.enc").readBytes()
        // deriveAndStoreKey replaces the stored key, so the next save uses a key that does not
        // match the existing local file.
        VaultRepository.deriveAndStoreKey(ctx, StandIns.demoEmail, "Anderes-2025!")
        assertEquals(false, save())
        assertArrayEquals(local, File(ctx.filesDir, "vault.enc").readBytes())
    }
}
