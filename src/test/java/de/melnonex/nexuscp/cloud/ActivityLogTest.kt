/*
 * Robolectric test of the activity log: signs in, opens the log from settings and checks that rows
 * show newest first with their level colour, that new LogService entries appear live, that the
 * clear button empties LogService, and that Back returns to settings.
 */
package de.melnonex.nexuscp.cloud

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.melnonex.nexuscp.cloud.service.LogService
import de.melnonex.nexuscp.cloud.ui.activity.ActivityFragment
import de.melnonex.nexuscp.cloud.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityLogTest {

    /**
     * Clearing after setUp leaves only entries this test produces.
     */
    @Before fun setUp() { TestSupport.setUp(); LogService.clear() }

    /** Rows as "tag|message|colour", top first. */
    private fun rows(rv: RecyclerView): List<String> {
        // Waits for a pending layout, so child views match the adapter's current list.
        TestSupport.waitUntil { !rv.isLayoutRequested }
        return (0 until rv.childCount).map { i ->
            val v = rv.getChildAt(i)
            val tag = v.findViewById<TextView>(R.id.tv_tag)
            "${tag.text}|${v.findViewById<TextView>(R.id.tv_message).text}|${tag.currentTextColor}"
        }
    }

    @Test fun signInShowsInLogFromSettingsUpdatesLiveAndClears() {
        TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Navigation only commits a transaction; the wait below lets the fragment arrive.
        main.navigateTo(R.id.nav_settings)
        TestSupport.waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment }
        main.findViewById<android.view.View>(R.id.row_sessions).performClick()
        TestSupport.waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivityFragment }
        val rv = main.findViewById<RecyclerView>(R.id.recycler_view)
        fun color(id: Int) = ContextCompat.getColor(main, id)

        // Sign-in has logged exactly one entry, coloured with the success colour.
        assertEquals(listOf("login|Angemeldet als demo@cloud.example|${color(R.color.success)}"), rows(rv))

        LogService.warning("sync", "Keine SFTP-Zugangsdaten")
        LogService.error("files", "Upload a.txt: kaputt")
        // Three rows means both new entries reached the list through the flow.
        TestSupport.waitUntil { rv.adapter!!.itemCount == 3 }
        // Newest first: the last logged entry is on top.
        assertEquals(listOf(
            "files|Upload a.txt: kaputt|${color(R.color.danger)}",
            "sync|Keine SFTP-Zugangsdaten|${color(R.color.warning)}",
            "login|Angemeldet als demo@cloud.example|${color(R.color.success)}"), rows(rv))

        main.findViewById<android.view.View>(R.id.btn_clear).performClick()
        TestSupport.waitUntil { rv.adapter!!.itemCount == 0 }
        // The rows empty because LogService itself was cleared, as the check of entries.value
        // shows.
        assertTrue(LogService.entries.value.isEmpty())

        // Back pops the entry that openScreen added, returning to SettingsFragment.
        main.onBackPressedDispatcher.onBackPressed()
        TestSupport.waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment }
    }
}
