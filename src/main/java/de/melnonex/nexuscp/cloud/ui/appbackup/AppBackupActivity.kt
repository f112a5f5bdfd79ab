/*
 * Lets the user pick installed apps, back them up to the cloud, and reinstall apps from cloud
 * backups. onCreate first checks the login and the SFTP session, then wires the views, reapplies
 * the saved selection and auto switch, loads the app list and starts observing progress. The
 * `selected` set is shared with the adapter and read by the backup action, the auto switch and the
 * status line. AppBackupManager.progress drives the buttons and progress bar during a backup. The
 * `restoring` flag stops idle progress values from undoing the restore's own disabled state.
 */
package de.melnonex.nexuscp.cloud.ui.appbackup

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.melnonex.nexuscp.cloud.NexusApp
import de.melnonex.nexuscp.cloud.databinding.ActivityAppBackupBinding
import de.melnonex.nexuscp.cloud.model.AppBackupMeta
import de.melnonex.nexuscp.cloud.service.AppBackupManager
import de.melnonex.nexuscp.cloud.service.AppBackupWorker
import de.melnonex.nexuscp.cloud.service.ApkInstaller
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.LogService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * App-Backup (Android): Apps auswählen → in die Cloud sichern →
 * gesicherte Apps aus der Cloud auf das Gerät übertragen.
 */
class AppBackupActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppBackupBinding
    private val adapter by lazy { AppListAdapter(selected) { _, _ -> updateStatusLine() } }
    /**
     * A linked set drops duplicate package names and keeps insertion order, which carries into the
     * backup target list.
     */
    private val selected = linkedSetOf<String>()
    /**
     * True from the start of restoreMany until its loop finishes; observeProgress checks it before
     * restoring idle UI.
     */
    private var restoring = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // finish() plus return keeps the rest of onCreate from wiring views for a user without a
        // session.
        if (!CredentialStore.isLoggedIn(this) || NexusApp.sftp == null) {
            Toast.makeText(this, "Bitte zuerst anmelden.", Toast.LENGTH_LONG).show()
            finish(); return
        }

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // Gespeicherte Auswahl + Automatik-Schalter widerspiegeln
        selected.addAll(AppBackupWorker.selectedPackages(this))
        // The checked state is set before the listener is attached, so reflecting the stored value
        // does not save or toast.
        binding.switchAuto.isChecked = AppBackupWorker.isAutoEnabled(this)
        binding.switchAuto.setOnCheckedChangeListener { _, on ->
            AppBackupWorker.saveSelection(this, selected.toSet())
            AppBackupWorker.setAutoEnabled(this, on)
            Toast.makeText(this,
                if (on) "Automatisches Backup aktiviert (täglich im WLAN)."
                else "Automatisches Backup deaktiviert.", Toast.LENGTH_SHORT).show()
        }

        binding.btnBackup.setOnClickListener { startBackup() }
        binding.btnRestore.setOnClickListener { openRestore() }

        loadApps()
        observeProgress()
    }

    private fun loadApps() {
        binding.progress.visibility = View.VISIBLE
        binding.tvStatus.text = "Apps werden geladen…"
        lifecycleScope.launch {
            val apps = withContext(Dispatchers.IO) {
                // A failed listing becomes an empty list, so the screen shows "0 App(s)" rather
                // than an error.
                runCatching { AppBackupManager.listInstalled(this@AppBackupActivity) }
                    .getOrDefault(emptyList())
            }
            adapter.submitList(apps)
            binding.progress.visibility = View.GONE
            updateStatusLine()
        }
    }

    private fun updateStatusLine() {
        // During a backup the text shows "Sichere …" progress, so the count line must not replace
        // it.
        if (AppBackupManager.progress.value.running) return // wird von observeProgress gesetzt
        binding.tvStatus.text = "${adapter.itemCount} App(s) · ${selected.size} ausgewählt"
    }

    private fun startBackup() {
        if (selected.isEmpty()) {
            Toast.makeText(this, "Bitte mindestens eine App auswählen.", Toast.LENGTH_SHORT).show()
            return
        }
        // Refuses a second backup while progress reports one running.
        if (AppBackupManager.progress.value.running) {
            Toast.makeText(this, "Ein Backup läuft bereits.", Toast.LENGTH_SHORT).show()
            return
        }
        // Auswahl merken (für den Automatik-Lauf), dann sofort starten.
        AppBackupWorker.saveSelection(this, selected.toSet())
        // A snapshot of the selection, so toggling apps during the backup does not change what is
        // being saved.
        val targets = selected.toList()
        lifecycleScope.launch {
            // backup returns the number of apps saved; 0 means every selected app was already
            // current, e.g. 3 targets with no changes gives the "nichts zu sichern" toast.
            runCatching { AppBackupManager.backup(this@AppBackupActivity, targets) }
                .onSuccess { saved ->
                    Toast.makeText(this@AppBackupActivity,
                        if (saved > 0) "$saved App(s) gesichert." else "Alles bereits aktuell — nichts zu sichern.",
                        Toast.LENGTH_LONG).show()
                }
                .onFailure { e ->
                    LogService.error("appbackup", "Backup fehlgeschlagen: ${e.message}")
                    Toast.makeText(this@AppBackupActivity, "Backup fehlgeschlagen: ${e.message}", Toast.LENGTH_LONG).show()
                }
        }
    }

    private fun observeProgress() {
        lifecycleScope.launch {
            // Progress is collected only while the screen is at least STARTED. Each restart
            // collects again and redraws buttons and status from the current value; while a
            // restore runs, an idle value leaves its disabled buttons and progress alone.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppBackupManager.progress.collect { p ->
                    if (p.running) {
                        binding.progress.visibility = View.VISIBLE
                        binding.btnBackup.isEnabled = false
                        binding.btnRestore.isEnabled = false
                        // For example, the second of five apps shows "Sichere <name>… (2/5)".
                        binding.tvStatus.text = "Sichere ${p.current}… (${p.done}/${p.total})"
                    } else if (!restoring) {
                        binding.progress.visibility = View.GONE
                        binding.btnBackup.isEnabled = true
                        binding.btnRestore.isEnabled = true
                        // The count line returns only if the text still shows backup progress;
                        // other messages, such as a restore's loading text, stay.
                        if (binding.tvStatus.text.startsWith("Sichere"))
                            binding.tvStatus.text = "${adapter.itemCount} App(s) · ${selected.size} ausgewählt"
                    }
                }
            }
        }
    }

    // ── Wiederherstellen «Auf das Gerät installieren / übertragen» ──────────
    private fun openRestore() {
        binding.progress.visibility = View.VISIBLE
        binding.tvStatus.text = "Cloud-Backups werden geladen…"
        lifecycleScope.launch {
            // A failed listing is logged and reported as such, not as having no backups.
            val listing = runCatching { AppBackupManager.listCloudBackups(this@AppBackupActivity) }
            // failure is non-null only when the listing threw, and its text then replaces the "no
            // backups" toast below.
            val failure = listing.exceptionOrNull()?.let { "Cloud-Backups laden fehlgeschlagen: ${it.message}" }
            failure?.let { LogService.error("appbackup", it) }
            val backups = listing.getOrDefault(emptyList())
            binding.progress.visibility = View.GONE
            // The count line is written back whether or not the listing succeeded.
            binding.tvStatus.text = "${adapter.itemCount} App(s) · ${selected.size} ausgewählt"
            if (backups.isEmpty()) {
                Toast.makeText(this@AppBackupActivity,
                    failure ?: "Keine App-Backups in der Cloud gefunden.", Toast.LENGTH_LONG).show()
                return@launch
            }
            showRestoreDialog(backups)
        }
    }

    private fun showRestoreDialog(backups: List<AppBackupMeta>) {
        // labels, checked and backups share indices, so the index `which` from the dialog maps
        // straight into backups.
        val labels = backups.map { "${it.label}  ·  v${it.versionName}" }.toTypedArray()
        // All entries start unchecked, so "Installieren" without ticks shows "Keine App
        // ausgewählt".
        val checked = BooleanArray(backups.size)
        MaterialAlertDialogBuilder(this)
            .setTitle("Auf dieses Gerät übertragen")
            .setMultiChoiceItems(labels, checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton("Installieren") { _, _ ->
                val sel = backups.filterIndexed { i, _ -> checked[i] }
                if (sel.isEmpty()) Toast.makeText(this,
                    "Keine App ausgewählt.", Toast.LENGTH_SHORT).show()
                else restoreMany(sel)
            }
            .setNeutralButton("Alle") { _, _ -> restoreMany(backups) }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    private fun restoreMany(metas: List<AppBackupMeta>) {
        if (metas.isEmpty()) return
        // Restores are refused while a backup is running, since both use the same buttons and
        // progress bar.
        if (AppBackupManager.progress.value.running) {
            Toast.makeText(this, "Bitte warten, ein Vorgang läuft bereits.", Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the coroutine starts, so an idle progress value emitted meanwhile cannot
        // re-enable the buttons.
        restoring = true
        binding.progress.visibility = View.VISIBLE
        binding.btnRestore.isEnabled = false
        binding.btnBackup.isEnabled = false
        lifecycleScope.launch {
            var started = 0; var failed = 0
            // Apps are handled one at a time, each downloaded and then installed, with the status
            // showing its position such as "(2/3)".
            metas.forEachIndexed { idx, meta ->
                binding.tvStatus.text = "Lade ${meta.label}… (${idx + 1}/${metas.size})"
                val files = runCatching { AppBackupManager.downloadApks(this@AppBackupActivity, meta) }
                    .getOrNull()
                // A failed or empty download counts as failed and skips the install for that app.
                if (files.isNullOrEmpty()) {
                    LogService.error("appbackup", "Restore: ${meta.label} – keine APKs ladbar.")
                    failed++; return@forEachIndexed
                }
                // Success only means the install call returned without throwing; the user still
                // has to confirm each app in the system prompt.
                val ok = runCatching {
                    ApkInstaller.install(this@AppBackupActivity, files)
                }.isSuccess
                if (ok) started++ else failed++
            }
            // Cleared after the loop, then the buttons and status line are restored by hand, since
            // no progress value arrives for a restore.
            restoring = false
            binding.progress.visibility = View.GONE
            binding.btnRestore.isEnabled = true
            binding.btnBackup.isEnabled = true
            updateStatusLine()
            // For 3 apps with one failed download, this reads "2 App(s) zur Installation
            // übergeben, 1 fehlgeschlagen." followed by the confirmation hint.
            val msg = "$started App(s) zur Installation übergeben" +
                (if (failed > 0) ", $failed fehlgeschlagen" else "") +
                ".\nBitte die System-Abfragen pro App bestätigen."
            Toast.makeText(this@AppBackupActivity, msg, Toast.LENGTH_LONG).show()
        }
    }
}
