/*
 * Robolectric tests of the backup screen reached from Settings. Each test signs in, opens the
 * screen through MainActivity, answers the system picker with document or tree URIs from
 * DiskDocumentsProvider, and reads the outcome from the latest toast. The copies are then checked
 * on disk under the Backup folder of space sp-1001, which setUp empties before every test. After
 * each test, idle waits until BackupManager reports no running backup and only then calls
 * consumeTerminal, so the order per test is setUp, the test, then idle.
 */
package de.melnonex.nexuscp.cloud

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import de.melnonex.nexuscp.cloud.service.BackupManager
import de.melnonex.nexuscp.cloud.service.BackupService
import de.melnonex.nexuscp.cloud.ui.backup.BackupFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.DiskDocumentsProvider
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * A getter, so each access builds the path from the current StandIns.spaceRoot result instead
     * of one captured when the test instance was made.
     */
    private val backup get() = File(StandIns.spaceRoot("sp-1001"), "Backup")

    @Before fun setUp() {
        TestSupport.setUp()
        // Removes earlier copies, so later checks such as assertTrue(!backup.exists()) see only
        // what this test wrote.
        backup.deleteRecursively()
    }

    @After fun idle() {
        // A test that asserts only on a toast could otherwise leave a backup running into the next
        // test; consumeTerminal below is reached only once isRunning is false.
        TestSupport.waitUntil { !BackupManager.isRunning }
        BackupManager.consumeTerminal()
    }

    /** Signs in and opens Settings -> Backup in MainActivity. */
    private fun openBackup(): AppCompatActivity {
        TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateTo(R.id.nav_settings)
        // The settings content appears asynchronously, so the row is polled for instead of being
        // looked up right after navigateTo.
        TestSupport.waitUntil { main.findViewById<View>(R.id.row_backup) != null }
        main.findViewById<View>(R.id.row_backup).performClick()
        TestSupport.waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is BackupFragment }
        // One back stack entry means the backup screen was pushed on top of Settings, which is
        // what lets onBackPressed in the failure test return to the row.
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        return main
    }

    /**
     * Writes text under the device storage folder, creating parent folders first; the tests then
     * address the same relative path through DiskDocumentsProvider.documentUri.
     */
    private fun storageFile(path: String, text: String) =
        File(TestSupport.storage, path).apply { parentFile.mkdirs(); writeText(text) }

    /** Clicks [card] and answers the system picker with [result]; waits for the shown result. */
    private fun pick(a: Activity, card: Int, result: Intent): String {
        // The count taken before the click lets the wait below notice the new result toast even
        // when earlier toasts were shown.
        val toasts = ShadowToast.shownToastCount()
        a.findViewById<View>(card).performClick()
        // The click must have started an activity for result; its intent is answered with
        // RESULT_OK and result, as if the user had chosen the items.
        val picker = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, result)
        TestSupport.waitUntil { ShadowToast.shownToastCount() > toasts }
        // By the time the result toast shows, the progress panel must be hidden again.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress_panel).visibility)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test fun photosFilesAndFolderArriveUnderBackup() {
        val a = openBackup()
        // The target line names main storage and /Backup, the same folder where the copies are
        // looked up below.
        assertEquals("Ziel: Hauptspeicher · /Backup", a.findViewById<TextView>(R.id.tv_target).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_space).visibility)
        storageFile("DCIM/a.jpg", "bild a")
        storageFile("DCIM/b.jpg", "bild b")
        storageFile("Download/brief.pdf", "brief")
        storageFile("Urlaub/Tag1/strand.jpg", "strand")
        storageFile("Urlaub/notiz.txt", "notiz")
        // Photos and single files land in a folder named after the current date in yyyy-MM-dd
        // form, built here the same way the asserted paths expect.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).format(Date())

        // Two ClipData items model a multi-select pick; the toast counts both, giving 2 Datei(en)
        // for the Fotos card.
        val photos = Intent().apply {
            clipData = ClipData.newRawUri(null, DiskDocumentsProvider.documentUri("DCIM/a.jpg"))
            clipData!!.addItem(ClipData.Item(DiskDocumentsProvider.documentUri("DCIM/b.jpg")))
        }
        assertEquals("2 Datei(en) gesichert · Fotos", pick(a, R.id.card_photos, photos))
        // The notification service runs while the backup does and stops itself once it has ended.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(BackupService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(BackupService::class.java, started).create().startCommand(0, 1).get()
        TestSupport.waitUntil { shadowOf(service).isStoppedBySelf }
        // Only the contents are compared, as a set, so the stored file names and their order are
        // not pinned down.
        val photoDir = File(backup, "Fotos/$today")
        assertEquals(setOf("bild a", "bild b"), photoDir.listFiles()!!.map { it.readText() }.toSet())

        // A single pick arrives in data instead of clipData and is stored under Dateien with its
        // own name.
        val file = Intent().setData(DiskDocumentsProvider.documentUri("Download/brief.pdf"))
        assertEquals("1 Datei(en) gesichert · Dateien", pick(a, R.id.card_files, file))
        assertEquals("brief", File(backup, "Dateien/$today/brief.pdf").readText())

        // A tree pick keeps the folder name and its inner structure with no date folder:
        // Urlaub/Tag1/strand.jpg and Urlaub/notiz.txt give 2 files.
        val tree = Intent().setData(DiskDocumentsProvider.treeUri(docId = "Urlaub"))
        assertEquals("2 Datei(en) gesichert · Urlaub", pick(a, R.id.card_folder, tree))
        assertEquals("strand", File(backup, "Urlaub/Tag1/strand.jpg").readText())
        assertEquals("notiz", File(backup, "Urlaub/notiz.txt").readText())
    }

    @Test fun backupWithoutSessionShowsErrorOnce() {
        val a = openBackup()
        storageFile("DCIM/a.jpg", "bild a")
        // Dropping the SFTP session before the pick makes the backup fail with the not-connected
        // message.
        NexusApp.detachSftp()
        val photo = Intent().setData(DiskDocumentsProvider.documentUri("DCIM/a.jpg"))
        assertEquals("Backup fehlgeschlagen: Nicht verbunden.", pick(a, R.id.card_photos, photo))
        // On failure nothing is written, not even the Backup folder.
        assertTrue(!backup.exists())

        // Reopening the screen does not show the error again.
        val toasts = ShadowToast.shownToastCount()
        // Going back to Settings and tapping the row again builds the backup screen anew; an
        // unchanged toast count then shows the earlier failure is not replayed.
        a.onBackPressedDispatcher.onBackPressed()
        TestSupport.waitUntil { a.findViewById<View>(R.id.row_backup) != null }
        a.findViewById<View>(R.id.row_backup).performClick()
        TestSupport.waitUntil { a.supportFragmentManager.findFragmentById(R.id.fragment_container) is BackupFragment }
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
