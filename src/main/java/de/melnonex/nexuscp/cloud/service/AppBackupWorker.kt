/*
 * Runs a periodic background job that backs up the app packages stored as the user's selection,
 * and the companion object holds that selection and the auto-backup flag in private shared
 * preferences. setAutoEnabled writes the flag and then schedules or cancels the unique daily work
 * under WORK_NAME. Each run reads the selection, makes sure NexusApp has an SFTP session, calls
 * AppBackupManager.backup and maps the outcome to a WorkManager result.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.Context
import android.content.SharedPreferences
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import de.melnonex.nexuscp.cloud.NexusApp
import java.util.concurrent.TimeUnit

/**
 * Tägliches automatisches App-Backup der gespeicherten Auswahl (nur im WLAN).
 */
class AppBackupWorker(
    ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    /**
     * Returns success for an empty selection or a finished backup, failure when no credentials are
     * stored, and retry when the backup throws.
     */
    override suspend fun doWork(): Result {
        val packages = selectedPackages(applicationContext)
        // An empty selection counts as success, so the run ends without logging or touching the
        // network.
        if (packages.isEmpty()) return Result.success()

        // Nach einem Prozess-Neustart hält NexusApp noch keine Sitzung.
        if (NexusApp.sftp == null) {
            val creds = CredentialStore.getSftpCreds(applicationContext)
            if (creds == null) {
                LogService.warning("appbackup", "Keine SFTP-Zugangsdaten — App-Backup übersprungen.")
                // Returns failure rather than retry, so missing credentials do not trigger
                // repeated backoff attempts within this run.
                return Result.failure()
            }
            NexusApp.attachSftp(creds)
        }

        return try {
            // The selection is a set, so the list order follows the set's iteration order. The
            // returned count goes into the log line.
            val saved = AppBackupManager.backup(applicationContext, packages.toList())
            LogService.info("appbackup", "Automatisches App-Backup: $saved App(s) gesichert.")
            Result.success()
        } catch (e: Exception) {
            LogService.error("appbackup", "Automatisches App-Backup fehlgeschlagen: ${e.message}")
            // Only exceptions from the backup call or the log line above reach this catch, and
            // WorkManager then retries the run with backoff.
            Result.retry()
        }
    }

    companion object {
        /**
         * Public, because enqueueing and cancelling must use the same unique name.
         */
        const val WORK_NAME = "nexus_app_backup"
        private const val PREFS = "appbackup_prefs"
        private const val KEY_SELECTION = "selected_packages"
        private const val KEY_AUTO = "auto_enabled"

        private fun prefs(ctx: Context): SharedPreferences =
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        /**
         * Returns an empty set if nothing was ever saved. toSet copies the result, so callers do
         * not hold the set that the preferences object returned.
         */
        fun selectedPackages(ctx: Context): Set<String> =
            prefs(ctx).getStringSet(KEY_SELECTION, null)?.toSet() ?: emptySet()

        fun saveSelection(ctx: Context, packages: Set<String>) {
            prefs(ctx).edit().putStringSet(KEY_SELECTION, packages).apply()
        }

        fun isAutoEnabled(ctx: Context) = prefs(ctx).getBoolean(KEY_AUTO, false)

        /**
         * The flag is written first. The apply call updates memory at once, so isAutoEnabled
         * reflects the change before scheduling.
         */
        fun setAutoEnabled(ctx: Context, on: Boolean) {
            prefs(ctx).edit().putBoolean(KEY_AUTO, on).apply()
            val wm = WorkManager.getInstance(ctx)
            if (on) {
                // Runs once a day and only on an unmetered network.
                val request = PeriodicWorkRequestBuilder<AppBackupWorker>(1, TimeUnit.DAYS)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.UNMETERED)
                            .build()
                    )
                    .build()
                // KEEP leaves an already scheduled daily run in place.
                wm.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
            } else {
                // Cancelling by unique name does nothing if no work is scheduled.
                wm.cancelUniqueWork(WORK_NAME)
            }
        }
    }
}
