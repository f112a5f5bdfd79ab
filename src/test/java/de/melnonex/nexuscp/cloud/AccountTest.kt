/*
 * Robolectric tests for the signed-in screens: overview figures and pull-to-refresh, switching the
 * space, the storage page, shared links, the update offer and logout. Each test starts from
 * TestSupport.setUp, signs in, builds MainActivity and drives it by clicks and dialog buttons.
 * TestSupport.waitUntil is called after each step that triggers background work, and results are
 * asserted on screen texts, CredentialStore and NexusApp.sftp.
 */
package de.melnonex.nexuscp.cloud

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.VaultRepository
import de.melnonex.nexuscp.cloud.ui.login.LoginActivity
import de.melnonex.nexuscp.cloud.ui.shared.SharedListFragment
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so each access returns the application Robolectric currently holds.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = TestSupport.setUp()

    /**
     * The value TestSupport.signIn returns is passed as the launch argument to buildActivity.
     */
    private fun main(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, TestSupport.signIn()).setup().get()

    /**
     * Depth-first in child order, so index 0 is the first TextView in layout order, e.g. the top
     * row's file name.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The always-true waitUntil lets TestSupport.waitUntil run once after the click before the
     * next assertion.
     */
    private fun MainActivity.click(id: Int) { findViewById<View>(id).performClick(); TestSupport.waitUntil { true } }
    /**
     * The cast fails if the newest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun confirm() { dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestSupport.waitUntil { true } }

    @Test fun overviewShowsAccountQuotaRecentFilesCountsAndRefreshes() {
        val root = StandIns.spaceRoot("sp-1001")
        val added = listOf("bild.jpg", "film.mp4", "neu.mp3").map { File(root, it) }
        try {
            // The files are created after sign-in, in the folder StandIns.spaceRoot returns for
            // "sp-1001".
            TestSupport.signIn()
            added[0].writeText("jpg")
            // A minute older than film.mp4, so the video sorts first among recent files.
            added[0].setLastModified(System.currentTimeMillis() - 60_000)
            // 200L shl 20 is 209,715,200 bytes (200 MB) set as a file length; together with the
            // asserted 201 MB this reads as 0.2 GB.
            RandomAccessFile(added[1], "rw").use { it.setLength(200L shl 20) }
            val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TestSupport.waitUntil { a.text(R.id.tv_count_images) != "Lade …" && a.findViewById<ViewGroup>(R.id.recent_files_container).childCount == 9 }
            assertEquals(listOf("Demo", "DE", "demo@cloud.example", "0.2 GB von 50 GB"),
                listOf(R.id.tv_account_name, R.id.tv_avatar_initials, R.id.tv_account_email, R.id.tv_quota_used).map { a.text(it) })
            assertEquals(201, CredentialStore.getUsedMb(ctx))
            assertEquals(listOf("1 Datei", "0 Dateien", "1 Datei", "0 Dateien"),
                listOf(R.id.tv_count_images, R.id.tv_count_docs, R.id.tv_count_videos, R.id.tv_count_music).map { a.text(it) })
            assertEquals(201, CredentialStore.getSpaces(ctx)[0].usedMb)
            assertEquals("film.mp4", texts(a.findViewById(R.id.recent_files_container))[0])

            // Written after the first load, so it appears only if the pull triggers a reload.
            added[2].writeText("mp3")
            val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            pull(swipe)
            TestSupport.waitUntil { a.text(R.id.tv_count_music) == "1 Datei" && !swipe.isRefreshing }
            TestSupport.waitUntil { texts(a.findViewById(R.id.recent_files_container))[0] == "neu.mp3" }
        } finally {
            // Deleting in finally leaves the space folder as it was, even when an assertion fails.
            added.forEach { it.delete() }
        }
    }

    /** A user's pull; Robolectric draws no frames, so the spinner animation whose end calls the listener is cut short. */
    private fun pull(swipe: SwipeRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        // A drag from y 10 to 700 and release, enough for the layout to enter refreshing.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_UP to 700f)
            .forEach { (action, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        // After this check, the private mListener field is read by reflection and onRefresh is
        // called directly.
        assertTrue(swipe.isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test fun switchingSpaceMovesSftpAndFilesToTheOtherSpace() {
        val a = main()
        val before = NexusApp.sftp
        a.click(R.id.card_account)
        // Row 0 is checked because SpaceChooser pre-selects the active space.
        assertEquals(0, dialog().listView.checkedItemPosition)
        // Position 1 fires the single-choice listener, which stores the second space and attaches
        // its SFTP session.
        dialog().listView.performItemClick(null, 1, 1)
        TestSupport.waitUntil { a.text(R.id.tv_account_name) == "Archiv" && a.text(R.id.tv_quota_used) == "0.0 GB von 100 GB" }
        assertEquals("sp-1002", CredentialStore.getActiveSpaceId(ctx))
        assertEquals("demo-archiv", CredentialStore.getSftpCreds(ctx)!!.username)
        // The identity check shows a new session object was attached, not the old one reused.
        assertTrue(NexusApp.sftp != null && NexusApp.sftp !== before)

        a.click(R.id.nav_files)
        TestSupport.waitUntil { texts(a.findViewById(R.id.recycler_view)).contains("Rechnungen") }
        assertEquals("Archiv", a.text(R.id.btn_space))
        assertTrue(texts(a.findViewById(R.id.recycler_view)).containsAll(listOf("Fotos", "Rechnungen")))
    }

    @Test fun storageShowsCachedUsageOpensTrashAndPortal() {
        val a = main()
        a.click(R.id.card_storage)
        // Shown right after opening, from the usage figures already stored.
        assertEquals("0.0 GB / 50 GB", a.text(R.id.tv_usage_label))
        a.click(R.id.btn_upgrade)
        val portal = shadowOf(a).nextStartedActivity
        // Comparing a Pair checks the action and the URL in one assertion.
        assertEquals(Intent.ACTION_VIEW to "https://cloud.example/portal", portal.action to portal.dataString)
        a.click(R.id.row_trash)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.empty_state).visibility)
    }

    @Test fun sharedListsBothTabsAndCopiesLinkForTypedPathOnly() {
        val a = main()
        a.click(R.id.nav_share)
        TestSupport.waitUntil { "plan.txt" in texts(a.findViewById(R.id.view_pager)) }
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        TestSupport.waitUntil { texts(a.findViewById(R.id.view_pager)).containsAll(listOf("readme.txt", "urlaub.jpg")) }

        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        a.click(R.id.fab_share_file)
        confirm()
        // Confirming with an empty path copies nothing.
        assertFalse(clipboard.hasPrimaryClip())
        a.click(R.id.fab_share_file)
        dialog().findViewById<EditText>(R.id.et_share_path)!!.setText("/Dokumente/readme.txt")
        confirm()
        // The typed path appears URL-encoded, each "/" as %2F.
        assertEquals("https://files.example/share?path=%2FDokumente%2Freadme.txt", clipboard.primaryClip!!.getItemAt(0).text)
        // The pages belong to the shared screen and leave with it.
        a.click(R.id.nav_overview)
        assertTrue(a.supportFragmentManager.fragments.none { it is SharedListFragment })
    }

    @Test fun updateDialogOnlyForNewerVersion() {
        val a = TestSupport.start(MainActivity::class.java)
        TestSupport.waitUntil { ShadowDialog.getLatestDialog() != null }
        val offer = dialog()
        confirm()
        assertEquals("https://cloud.example/download/app-1.1.0.apk", shadowOf(a).nextStartedActivity.dataString)

        // Raises the installed version code to 2 before a second start.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).longVersionCode = 2
        val b = TestSupport.start(MainActivity::class.java)
        // Waits until the activity's lifecycleScope has no child jobs left, so any update check it
        // started is over.
        TestSupport.waitUntil { b.lifecycleScope.coroutineContext.job.children.none() }
        // Still the first dialog, so the second start opened no new update offer.
        assertSame(offer, ShadowDialog.getLatestDialog())
    }

    @Test fun logoutWipesLoginAndVaultAndReturnsToSignIn() {
        val a = main()
        a.click(R.id.nav_settings)
        a.click(R.id.btn_logout)
        assertFalse(CredentialStore.isLoggedIn(ctx))
        assertFalse(VaultRepository.hasKey(ctx))
        assertNull(NexusApp.sftp)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // Both flags together mean the sign-in screen starts a fresh task without the old screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertTrue(a.isFinishing)
    }
}
