/*
 * Builds the settings screen from CredentialStore and the "sync_prefs" preferences, then wires
 * each row to a dialog, activity, URL or fragment. The folder-sync fields load on view creation
 * but are written only by the save button, which also schedules or cancels SyncWorker. The sync
 * folder comes through a tree picker whose result is kept with a persistable read grant. The quota
 * is recomputed at start and again after a space switch.
 */
package de.melnonex.nexuscp.cloud.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.melnonex.nexuscp.cloud.MainActivity
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.databinding.FragmentSettingsBinding
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.SyncWorker
import de.melnonex.nexuscp.cloud.ui.SpaceChooser
import de.melnonex.nexuscp.cloud.ui.activity.ActivityFragment
import de.melnonex.nexuscp.cloud.ui.appbackup.AppBackupActivity
import de.melnonex.nexuscp.cloud.ui.backup.BackupFragment
import de.melnonex.nexuscp.cloud.ui.vault.VaultActivity
import kotlin.math.roundToInt

/**
 * Einstellungen: Konto, Speicher, Ordner-Sync, rechtliche Links, Abmelden.
 */
class SettingsFragment : Fragment() {

    private var _b: FragmentSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val b get() = _b!!

    /**
     * Only RESULT_OK with a data URI reaches onFolderPicked; cancelling changes nothing.
     */
    private val pickFolderLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { r ->
        if (r.resultCode == Activity.RESULT_OK) r.data?.data?.let { onFolderPicked(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _b = FragmentSettingsBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()

        // Avatar wie in der Übersicht.
        val email = CredentialStore.getEmail(ctx)
        b.tvAvatar.text = email.take(2).uppercase()
        b.tvName.text   = email.substringBefore('@').replace(".", " ")
            .replaceFirstChar { it.uppercase() }
        b.tvEmail.text  = email
        updateQuota()
        b.tvVersion.text = versionName()

        // Ordner-Sync
        val prefs = syncPrefs()
        // These keys and defaults (false, "/sync", 30) must match what saveSync writes, or the
        // screen shows values other than the stored ones.
        b.switchSync.isChecked = prefs.getBoolean("sync_enabled", false)
        // The stored string is parsed back into a URI just for the label; with no stored folder
        // the placeholder text is shown.
        b.tvSyncFolder.text = prefs.getString("sync_local_uri", null)?.let { folderLabel(Uri.parse(it)) }
            ?: "Kein Ordner gewählt"
        b.etRemoteFolder.setText(prefs.getString("sync_remote", "/sync"))
        b.etSyncInterval.setText(prefs.getInt("sync_interval", 30).toString())

        b.btnPickFolder.setOnClickListener {
            pickFolderLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))
        }
        b.btnSaveSync.setOnClickListener { saveSync() }
        b.btnSyncNow.setOnClickListener {
            // Runs with whatever is already stored; edits not yet saved with the save button are
            // not written first.
            SyncWorker.runNow(ctx)
            Toast.makeText(ctx, "Synchronisation gestartet.", Toast.LENGTH_SHORT).show()
        }

        b.rowAccounts.setOnClickListener {
            // With one space or none the row does nothing; after a switch, updateQuota reads the
            // figures again.
            if (SpaceChooser.hasMultiple(ctx)) SpaceChooser.show(ctx) { updateQuota() }
        }
        b.rowOffline.setOnClickListener {
            startActivity(Intent(ctx, AppBackupActivity::class.java))
        }
        b.rowSessions.setOnClickListener { openScreen(ActivityFragment()) }
        b.rowBackup.setOnClickListener { openScreen(BackupFragment()) }
        b.rowSecurity.setOnClickListener {
            startActivity(Intent(ctx, VaultActivity::class.java))
        }
        b.rowNotifications.setOnClickListener {
            startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName))
        }
        b.rowAbout.setOnClickListener {
            MaterialAlertDialogBuilder(ctx)
                .setTitle(getString(R.string.app_name))
                .setMessage("Version ${versionName()}")
                .setPositiveButton("OK", null)
                .show()
        }
        b.rowImprint.setOnClickListener { openUrl(getString(R.string.url_imprint)) }
        b.rowPrivacy.setOnClickListener { openUrl(getString(R.string.url_privacy)) }
        // With as?, a host other than MainActivity makes the button do nothing.
        b.btnLogout.setOnClickListener { (activity as? MainActivity)?.logout() }
    }

    /**
     * One preferences file for all sync settings, read here and written by onFolderPicked and
     * saveSync.
     */
    private fun syncPrefs() = requireContext().getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)

    private fun onFolderPicked(uri: Uri) {
        // Persistable, so SyncWorker can still read the tree after a restart.
        requireContext().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        syncPrefs().edit().putString("sync_local_uri", uri.toString()).apply()
        // The result may arrive after the view is gone; then only the preference is written, and
        // the next onViewCreated reads the label from it.
        _b?.tvSyncFolder?.text = folderLabel(uri)
    }

    /** Tree URIs end in e.g. "primary:DCIM", which reads better than the whole URI. */
    private fun folderLabel(uri: Uri): String = uri.lastPathSegment ?: uri.toString()

    private fun saveSync() {
        val ctx = requireContext()
        val enabled  = b.switchSync.isChecked
        // Whitespace-only or empty input is stored as "/sync".
        val remote   = b.etRemoteFolder.text?.toString()?.trim().orEmpty().ifBlank { "/sync" }
        // Non-numeric input falls back to the default of 30 minutes.
        val interval = b.etSyncInterval.text?.toString()?.trim()?.toIntOrNull() ?: 30
        // apply updates the in-memory preferences at once and writes to disk later, so
        // SyncWorker.schedule below already reads the new values.
        syncPrefs().edit()
            .putBoolean("sync_enabled", enabled)
            .putString("sync_remote", remote)
            .putInt("sync_interval", interval)
            .apply()
        // Turning the switch off and saving cancels the scheduled work; otherwise it is scheduled
        // with the saved interval.
        if (enabled) SyncWorker.schedule(ctx) else SyncWorker.cancel(ctx)
        Toast.makeText(ctx, "Sync-Einstellungen gespeichert.", Toast.LENGTH_SHORT).show()
    }

    private fun updateQuota() {
        val ctx = requireContext()
        val totalGb = CredentialStore.getDiskGb(ctx)
        // Megabytes to gigabytes by 1024: 201 MB gives 0.196 GB, shown as "0.2 GB", and with a 50
        // GB total that is 0.39 %, which rounds to 0 %.
        val usedGb  = CredentialStore.getUsedMb(ctx) / 1024.0
        // Same figures as the storage page; a zero total gives 0 % instead of dividing by zero.
        val usedPct = if (totalGb > 0) ((usedGb / totalGb) * 100).roundToInt().coerceIn(0, 100) else 0
        b.tvQuotaLabel.text  = "%.1f GB von %d GB".format(usedGb, totalGb)
        b.tvQuotaDetail.text = "$usedPct% belegt"
        b.progressQuota.progress = usedPct
    }

    private fun versionName(): String {
        val ctx = requireContext()
        // Both a failed lookup and a null versionName end in "?".
        return runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }
            .getOrNull() ?: "?"
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens a screen in MainActivity's container with a back-stack entry, as the Overview opens StorageFragment. */
    private fun openScreen(f: Fragment) {
        // Replaces the screen in the shared container and adds a back-stack entry, so Back pops
        // this transaction and returns to settings.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, f)
            .addToBackStack(null)
            .commit()
    }

    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
