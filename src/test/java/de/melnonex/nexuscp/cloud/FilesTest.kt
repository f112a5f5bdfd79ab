/*
 * Robolectric tests that drive the Files screen against space sp-1001. They cover browsing into
 * folders, upload, download, delete, new folder and search, then the category shortcuts of
 * MainActivity and the sheet's chips and sort buttons. setUp signs in and builds MainActivity. The
 * helpers read the shown names from the FilesAdapter's current list and poll with
 * TestSupport.waitUntil, because listings and transfers finish off the main thread. Picker answers
 * go through the shadow activity's pending result, and confirmations press the positive button of
 * the latest AlertDialog.
 */
package de.melnonex.nexuscp.cloud

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import de.melnonex.nexuscp.cloud.model.FileItem
import de.melnonex.nexuscp.cloud.service.LogService
import de.melnonex.nexuscp.cloud.ui.files.FilesAdapter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.DiskDocumentsProvider
import standin.StandIns

/** Jobs 5 and 6: the Files screen over the SFTP stand-in, its category views and the filter and sort sheet. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {
    /**
     * Read on each access: the root directory of space sp-1001, where remote changes are checked
     * on disk.
     */
    private val space get() = StandIns.spaceRoot("sp-1001")
    private lateinit var main: MainActivity

    @Before fun setUp() {
        TestSupport.setUp()
        TestSupport.signIn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private val list get() = main.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Names come from the adapter's submitted list rather than laid-out rows, so they include
     * items that have no view.
     */
    private fun names() = (list.adapter as FilesAdapter).currentList.map(FileItem::name)
    /**
     * Polls until the names equal the given list in exactly this order, so each call also checks
     * the sorting.
     */
    private fun shows(vararg n: String) = TestSupport.waitUntil { names() == n.toList() }
    private fun click(id: Int) = main.findViewById<View>(id).performClick()
    private fun row(name: String): View {
        // The loop measures and lays out the list itself in a 1000 by 5000 box until rows exist;
        // row then takes the first child whose tv_name equals name, and first throws
        // NoSuchElementException if none does.
        TestSupport.waitUntil { list.measure(0, 0); list.layout(0, 0, 1000, 5000); list.childCount > 0 }
        return (0 until list.childCount).map(list::getChildAt)
            .first { it.findViewById<TextView>(R.id.tv_name).text == name }
    }
    /**
     * Answers the most recent startActivityForResult with RESULT_OK and uri as its data.
     */
    private fun answerPicker(uri: android.net.Uri) {
        val req = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
    /**
     * Presses OK on whichever AlertDialog was shown last, so it must follow the click that opens
     * the dialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test fun browseUploadDownloadDelete() {
        // Leaving while the first listing still runs: its end must not crash the app.
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // A crash on a background thread reaches the default handler; the recorder turns it into
        // the assertNull check below.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        LogService.clear()
        TestSupport.waitUntil { NexusApp.sftp?.isConnected == true }
        // Switching to Overview straight after Files leaves the first listing running after its
        // screen is gone.
        main.navigateTo(R.id.nav_files); main.navigateTo(R.id.nav_overview)
        // Waiting for the log entry of the root listing gives that listing time to run before the
        // original handler is put back.
        TestSupport.waitUntil { LogService.entries.value.any { it.message.startsWith("Laden /") } }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertNull(crash)

        main.navigateTo(R.id.nav_files)
        shows("Bilder", "Dokumente", "Musik")
        row("Dokumente").performClick()
        shows("notizen.md", "readme.txt")
        assertEquals("/Dokumente", main.findViewById<TextView>(R.id.tv_path).text.toString())

        // The file is created in device storage; the picker answer points the upload at it, and it
        // must appear in the current remote folder /Dokumente.
        File(TestSupport.storage, "bericht.txt").apply { parentFile!!.mkdirs(); writeText("Bericht 2024") }
        click(R.id.fab_upload)
        answerPicker(DiskDocumentsProvider.documentUri("bericht.txt"))
        // The uploaded file sorts in by name ahead of the existing ones.
        shows("bericht.txt", "notizen.md", "readme.txt")
        assertEquals("Bericht 2024", File(space, "Dokumente/bericht.txt").readText())

        row("readme.txt").findViewById<View>(R.id.btn_download).performClick()
        // Here the picker supplies the target document of the download; the wait ends once that
        // file has content.
        answerPicker(DiskDocumentsProvider.documentUri("kopie.txt"))
        TestSupport.waitUntil { File(TestSupport.storage, "kopie.txt").length() > 0 }
        assertEquals(File(space, "Dokumente/readme.txt").readText(), File(TestSupport.storage, "kopie.txt").readText())

        row("notizen.md").findViewById<View>(R.id.btn_delete).performClick()
        confirm()
        shows("bericht.txt", "readme.txt")
        assertFalse(File(space, "Dokumente/notizen.md").exists())

        // Back at the root, the three seeded folders show again before the new folder is added.
        click(R.id.btn_up)
        shows("Bilder", "Dokumente", "Musik")
        click(R.id.btn_new_folder)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // findEdit walks the dialog's view tree for the first EditText, so the test does not need
        // the field's id.
        findEdit(dialog.window!!.decorView).setText("Neu")
        confirm()
        shows("Bilder", "Dokumente", "Musik", "Neu")
        assertTrue(File(space, "Neu").isDirectory)

        // The lowercase term mus still finds Musik, so this search ignores case for these names.
        main.findViewById<EditText>(R.id.et_search).setText("mus")
        shows("Musik")
    }

    /**
     * Depth-first search for the first EditText: a branch without one throws, runCatching turns
     * that into null so the next child is tried, and firstNotNullOf throws when no child yields
     * one.
     */
    private fun findEdit(v: View): EditText = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOf { runCatching { findEdit(v.getChildAt(it)) }.getOrNull() }
        else -> error("no EditText")
    }

    @Test fun categoriesAndFilterSortSheet() {
        // Sizes in bytes are c.pdf 5, e.xyz 4, a.jpg 3, d.mp3 2 and b.mp4 1; the final size sort
        // relies on this order.
        mapOf("a.jpg" to 3, "b.mp4" to 1, "c.pdf" to 5, "d.mp3" to 2, "e.xyz" to 4)
            .forEach { (n, size) -> File(space, n).writeText("x".repeat(size)) }
        // A category opens the file list filtered to that type, here only b.mp4 for videos; the
        // docs category also sets the path line to Dokumente.
        main.navigateToFilesWithFilter("videos")
        shows("b.mp4")
        main.navigateToFilesWithFilter("docs")
        shows("c.pdf")
        assertEquals("Dokumente", main.findViewById<TextView>(R.id.tv_path).text.toString())

        // Leaving and coming back drops the category, so the root shows folders first and then
        // files by name.
        main.navigateTo(R.id.nav_overview); main.navigateTo(R.id.nav_files)
        shows("Bilder", "Dokumente", "Musik", "a.jpg", "b.mp4", "c.pdf", "d.mp3", "e.xyz")
        // Opens the sheet, checks chip and the radio button at index sort in sort_group, then
        // applies; the wait makes sure the sheet is shown before its views are used.
        fun sheet(chip: Int, sort: Int) {
            click(R.id.btn_filter)
            TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_apply) != null }
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<Chip>(chip).isChecked = true
            (d.findViewById<RadioGroup>(R.id.sort_group).getChildAt(sort) as RadioButton).isChecked = true
            d.findViewById<View>(R.id.btn_apply).performClick()
        }
        // chip_other leaves only e.xyz, the one file whose extension fits none of the other
        // categories here.
        sheet(R.id.chip_other, 0)
        shows("e.xyz")
        sheet(R.id.chip_all, 4)   // Größe (größte)
        // With sort index 4, largest first, the files come out by size 5, 4, 3, 2, 1; names with a
        // dot are the files, and a total of 8 shows the three folders are still listed.
        TestSupport.waitUntil { names().filter { '.' in it } == listOf("c.pdf", "e.xyz", "a.jpg", "d.mp3", "b.mp4") && names().size == 8 }
    }
}
