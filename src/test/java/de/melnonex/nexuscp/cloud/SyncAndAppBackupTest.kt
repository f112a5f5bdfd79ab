/*
 * Robolectric tests of the Settings screen and the app backup screen. Saving the sync settings
 * stores them in sync_prefs and enqueues unique periodic SyncWorker work that uploads a local tree
 * to a remote folder; sync now runs it once more. The settings rows open their targets.
 * AppBackupActivity copies a package's APK and metadata into the cloud, schedules daily work and
 * restores through the package installer. Work state is read through unique, and the tests poll
 * with TestSupport.waitUntil because workers, transfers and the servers run on other threads.
 */
package de.melnonex.nexuscp.cloud

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import de.melnonex.nexuscp.cloud.model.AppBackupMeta
import de.melnonex.nexuscp.cloud.service.AppBackupWorker
import de.melnonex.nexuscp.cloud.service.InstallResultReceiver
import de.melnonex.nexuscp.cloud.service.SyncWorker
import de.melnonex.nexuscp.cloud.ui.appbackup.AppBackupActivity
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import standin.DiskDocumentsProvider
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class SyncAndAppBackupTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /** The device is on validated Wi-Fi (Robolectric's default network is unvalidated mobile, which WorkManager's constraints refuse). */
    @Before fun setUp() {
        TestSupport.setUp()
        val cm = shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        cm.setNetworkCapabilities(ctx.getSystemService(ConnectivityManager::class.java).activeNetwork, NetworkCapabilities.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build())
    }

    /**
     * findViewById shorthand whose view type is taken from the call site.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = v<View>(id).performClick()
    /**
     * single() fails unless exactly one WorkInfo exists under that unique name.
     */
    private fun unique(name: String) = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(name).get().single()
    /**
     * Runs the tasks queued on the main looper once, without waiting for background threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Selecting Overview first makes the switch to Settings a fresh visit even when Settings is
     * already shown; the test uses this to see saved values loaded again. The default builds a new
     * MainActivity.
     */
    private fun openSettings(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MainActivity {
        main.v<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_overview
        idle()
        main.v<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        idle()
        return main
    }

    @Test fun settingsSaveScheduleCancelAndSyncNowUploadsTree() {
        TestSupport.signIn()
        File(TestSupport.storage, "sub").mkdirs()
        File(TestSupport.storage, "a.txt").writeText("eins")
        File(TestSupport.storage, "sub/b.txt").writeText("zwei")
        val remote = File(StandIns.spaceRoot("sp-1001"), "handy").apply { deleteRecursively() }
        var main = openSettings()
        // With the seeded files the quota reads 0% belegt; for the quota label only its ending
        // with the 50 GB total is fixed here.
        assertEquals(listOf("DE", "Demo", "demo@cloud.example", "1.0", "0% belegt"),
            listOf(R.id.tv_avatar, R.id.tv_name, R.id.tv_email, R.id.tv_version, R.id.tv_quota_detail).map { main.text(it) })
        assertTrue(main.text(R.id.tv_quota_label).endsWith("GB von 50 GB"))

        main.click(R.id.btn_pick_folder)
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.action)
        // treeUri() without a docId is the tree root, shown later as root in tv_sync_folder.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(DiskDocumentsProvider.treeUri()))
        main.click(R.id.switch_sync)
        main.v<EditText>(R.id.et_remote_folder).setText("/handy")
        main.v<EditText>(R.id.et_sync_interval).setText("45")
        main.click(R.id.btn_save_sync)
        val prefs = ctx.getSharedPreferences("sync_prefs", 0)
        // The defaults differ from the saved values, so a missing key shows up as false, null or
        // 0.
        fun stored() = listOf(prefs.getBoolean("sync_enabled", false), prefs.getString("sync_remote", null), prefs.getInt("sync_interval", 0))
        assertEquals(listOf(true, "/handy", 45), stored())
        assertEquals(DiskDocumentsProvider.treeUri().toString(), prefs.getString("sync_local_uri", null))
        // Saving with sync switched on enqueues unique work under SyncWorker.WORK_NAME that is not
        // finished.
        val periodic = unique(SyncWorker.WORK_NAME)
        assertTrue(!periodic.state.isFinished)

        // Shown again from the prefs on the next visit.
        main = openSettings(main)
        assertEquals(listOf("root", "/handy", "45"), listOf(R.id.tv_sync_folder, R.id.et_remote_folder, R.id.et_sync_interval).map { main.text(it) })
        assertTrue(main.v<CompoundButton>(R.id.switch_sync).isChecked)

        // Scheduled work runs on its own; "sync now" runs it again.
        val files = listOf("a.txt", "sub/b.txt")
        // The periodic work runs once on its own: each file has four bytes (eins, zwei), and after
        // the run the work is back to ENQUEUED for its next period.
        TestSupport.waitUntil { files.all { File(remote, it).length() == 4L } && unique(SyncWorker.WORK_NAME).state == WorkInfo.State.ENQUEUED }
        // Removing the uploads first means any files found afterwards can only come from the
        // sync-now run.
        remote.deleteRecursively()
        main.click(R.id.btn_sync_now)
        // The sync-now run is told apart from the periodic one by its id; WorkManager tags work
        // with the worker class name, so both are found by that tag.
        TestSupport.waitUntil {
            WorkManager.getInstance(ctx).getWorkInfosByTag(SyncWorker::class.java.name).get()
                .any { it.id != periodic.id && it.state == WorkInfo.State.SUCCEEDED }
        }
        assertEquals(listOf("eins", "zwei"), files.map { File(remote, it).readText() })

        // Off cancels; blank remote and a non-numeric interval fall back to the defaults.
        main.click(R.id.switch_sync)
        // A blank remote folder and the non-numeric x are saved as the defaults /sync and 30, as
        // the stored() check below shows.
        main.v<EditText>(R.id.et_remote_folder).setText(" ")
        main.v<EditText>(R.id.et_sync_interval).setText("x")
        main.click(R.id.btn_save_sync)
        assertEquals(listOf(false, "/sync", 30), stored())
        // Switching sync off and saving cancels the unique periodic work.
        TestSupport.waitUntil { unique(SyncWorker.WORK_NAME).state == WorkInfo.State.CANCELLED }
    }

    @Test fun settingsRowsOpenAboutNotificationsLegalAndAppBackup() {
        TestSupport.signIn()
        val main = openSettings()
        // About shows a dialog titled Cloud with the message Version 1.0.
        main.click(R.id.row_about)
        assertTrue(ShadowDialog.getShownDialogs().any {
            it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Cloud" &&
                it.findViewById<TextView>(android.R.id.message)?.text == "Version 1.0"
        })
        // Each click starts one activity and nextStartedActivity takes them in order, so the list
        // index matches the row order.
        val started = listOf(R.id.row_notifications, R.id.row_imprint, R.id.row_privacy, R.id.row_offline)
            .map { main.click(it); shadowOf(main).nextStartedActivity }
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started[0].action)
        // The notification settings intent names this app's package.
        assertEquals(ctx.packageName, started[0].getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals(listOf("https://cloud.example/impressum", "https://cloud.example/datenschutz"), started.subList(1, 3).map { it.dataString })
        // The offline row opens AppBackupActivity.
        assertEquals(AppBackupActivity::class.java.name, started[3].component?.className)
    }

    @Test fun appBackupUploadsSkipsSavedVersionSchedulesAndRestores() {
        TestSupport.signIn()
        val pkg = "com.example.notes"
        // 4096 random bytes give the 4.0 KB size shown in the row and let every copy be compared
        // byte for byte.
        val apk = File(TestSupport.work, "notes.apk").apply { writeBytes(Random.nextBytes(4096)) }
        val pm = shadowOf(ctx.packageManager)
        // The package's sourceDir points at that file; version 2.1, version code 21 and label
        // Notizen are what the row and meta.json must show.
        pm.installPackage(PackageInfo().apply {
            packageName = pkg; versionName = "2.1"; longVersionCode = 21
            applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.path; nonLocalizedLabel = "Notizen" }
        })
        val launcher = ComponentName(pkg, "$pkg.Main")
        // The package gets a launcher activity with MAIN and LAUNCHER; the screen then lists
        // exactly this one app.
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val cloud = File(StandIns.spaceRoot("sp-1001"), "AppBackup").apply { deleteRecursively() }

        val a = TestSupport.start(AppBackupActivity::class.java)
        // The app list loads asynchronously, and nothing is selected at first.
        TestSupport.waitUntil { a.text(R.id.tvStatus) == "1 App(s) · 0 ausgewählt" }
        val row = a.v<RecyclerView>(R.id.recyclerView).getChildAt(0)
        assertEquals(listOf("Notizen", "2.1 · 4.0 KB"), listOf(R.id.tvLabel, R.id.tvMeta).map { row.findViewById<TextView>(it).text.toString() })
        row.findViewById<View>(R.id.checkbox).performClick()
        assertEquals("1 App(s) · 1 ausgewählt", a.text(R.id.tvStatus))

        a.click(R.id.btnBackup)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "1 App(s) gesichert." }
        // Copies go to AppBackup/<package>/<versionCode>, here com.example.notes/21, holding
        // base.apk and meta.json.
        val ver = File(cloud, "$pkg/21")
        assertArrayEquals(apk.readBytes(), File(ver, "base.apk").readBytes())
        val meta = Gson().fromJson(File(ver, "meta.json").readText(), AppBackupMeta::class.java)
        assertEquals(listOf(pkg, "Notizen", "2.1", 21L, listOf("base.apk")),
            listOf(meta.packageName, meta.label, meta.versionName, meta.versionCode, meta.apkNames))
        // A second backup of the same version finds code 21 already stored and uploads nothing.
        a.click(R.id.btnBackup)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Alles bereits aktuell — nichts zu sichern." }

        // Switching on runs the daily work at once, which reconnects from the stored login.
        File(cloud, pkg).deleteRecursively()
        NexusApp.detachSftp()
        a.click(R.id.switchAuto)
        // Turning auto backup on stores the selected packages for the worker.
        assertEquals(setOf(pkg), AppBackupWorker.selectedPackages(ctx))
        TestSupport.waitUntil { File(ver, "meta.json").exists() && unique(AppBackupWorker.WORK_NAME).state == WorkInfo.State.ENQUEUED }
        assertTrue(NexusApp.sftp != null)
        a.click(R.id.switchAuto)
        TestSupport.waitUntil { unique(AppBackupWorker.WORK_NAME).state == WorkInfo.State.CANCELLED }

        // Restore asks in a dialog; the neutral button leads to the APK being copied to
        // cacheDir/apk_restore/<package> and one installer session being opened.
        a.click(R.id.btnRestore)
        TestSupport.waitUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("1 App(s) zur Installation übergeben.") == true }
        assertArrayEquals(apk.readBytes(), File(ctx.cacheDir, "apk_restore/$pkg/base.apk").readBytes())
        assertEquals(1, ctx.packageManager.packageInstaller.allSessions.size)
        // The shadow session answers commit by sending the status intent to the receiver.
        assertTrue(shadowOf(ctx).broadcastIntents.any { it.component?.className == InstallResultReceiver::class.java.name })
    }
}
