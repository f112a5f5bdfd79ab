/*
 * Uploads every file from a user-chosen local document tree to an SFTP server, using settings
 * stored in the "sync_prefs" shared preferences and credentials from CredentialStore. doWork
 * checks the settings, connects, makes sure the remote root exists, lets syncTree walk the tree
 * recursively, and always disconnects at the end. The run's result depends on how it ends: success
 * when sync is off, unconfigured or complete; failure when credentials or the tree are missing;
 * retry when uploads fail or anything throws. The companion functions start periodic runs under
 * one unique name, cancel them, or start a single run, and every run needs a connected network.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.Context
import android.net.Uri

import androidx.documentfile.provider.DocumentFile
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hintergrund-Synchronisation: lokaler Ordner → SFTP.
 *
 * Einfaches Upload-Only-Modell: alle Dateien im gewählten
 * lokalen Ordner werden (rekursiv) auf den SFTP-Server hochgeladen.
 */
class SyncWorker(
    ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    /**
     * Counts files whose upload threw during this run, across all levels of the recursion; doWork
     * reads it only after the whole walk has finished.
     */
    private var failedUploads = 0

    override suspend fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)

        // A disabled sync reports success, so no retry backoff is started.
        if (!prefs.getBoolean("sync_enabled", false)) return Result.success()

        // No chosen local folder also means there is nothing to do, so this returns success.
        val localUriStr = prefs.getString("sync_local_uri", null) ?: return Result.success()
        val remoteRoot  = prefs.getString("sync_remote", "/sync") ?: "/sync"

        val creds = CredentialStore.getSftpCreds(applicationContext)
        if (creds == null) {
            LogService.warning("sync", "Keine SFTP-Zugangsdaten — Sync übersprungen.")
            // Missing credentials end the run with failure rather than retry.
            return Result.failure()
        }

        LogService.info("sync", "Starte automatischen Sync → $remoteRoot")

        val sftp = SftpService(creds)
        return try {
            sftp.connect()
            // Creating the root first lets top-level files be uploaded straight into it.
            sftp.ensureDirectory(remoteRoot)

            val treeUri = Uri.parse(localUriStr)
            // Returning here from inside try still runs the finally block, so the connection is
            // closed.
            val tree    = DocumentFile.fromTreeUri(applicationContext, treeUri)
                ?: return Result.failure()

            syncTree(applicationContext, sftp, tree, remoteRoot)
            // Failed uploads end in a retry too, like any exception below.
            if (failedUploads > 0) {
                LogService.error("sync", "Sync unvollständig: $failedUploads Upload(s) fehlgeschlagen.")
                return Result.retry()
            }

            LogService.success("sync", "Sync abgeschlossen.")
            Result.success()
        } catch (e: Exception) {
            LogService.error("sync", "Sync fehlgeschlagen: ${e.message}")
            Result.retry()
        } finally {
            sftp.disconnect()
        }
    }

    /** Rekursiv alle Dateien des DocumentFile-Baums hochladen. */
    private suspend fun syncTree(ctx: Context, sftp: SftpService, dir: DocumentFile, remotePath: String) {
        // Nested calls made by the recursion stay on the IO dispatcher.
        withContext(Dispatchers.IO) {
            for (child in dir.listFiles()) {
                // Entries without a name are skipped without counting as failures.
                val name       = child.name ?: continue
                // For example, remotePath "/sync/" and name "a.txt" give "/sync/a.txt", because
                // trimEnd prevents a double slash.
                val targetPath = "${remotePath.trimEnd('/')}/$name"

                if (child.isDirectory) {
                    // Errors thrown here are not caught in this loop, so they reach doWork's catch
                    // and end in a retry.
                    sftp.ensureDirectory(targetPath)
                    syncTree(ctx, sftp, child, targetPath)
                } else {
                    try {
                        // If openInputStream yields null, the file is skipped and not counted as
                        // failed.
                        ctx.contentResolver
                            .openInputStream(child.uri)
                            ?.use { input ->
                                sftp.upload(input, targetPath, child.length())
                                LogService.success("sync", "↑ $name")
                            }
                    } catch (e: Exception) {
                        LogService.error("sync", "Upload $name: ${e.message}")
                        failedUploads++
                    }
                }
            }
        }
    }

    companion object {
        const val WORK_NAME = "nexus_cloud_sync"

        /**
         * Worker einplanen (Intervall wird aus SharedPreferences gelesen).
         */
        fun schedule(ctx: Context) {
            // Falls back to 30 minutes when no interval has been stored.
            val intervalMin = ctx
                .getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)
                .getInt("sync_interval", 30)
                .toLong()

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // With linear backoff, each retry waits 5 minutes times the attempt count.
            val request = PeriodicWorkRequestBuilder<SyncWorker>(intervalMin, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    5,
                    TimeUnit.MINUTES
                )
                .build()

            // UPDATE replaces an existing schedule with this name, so calling schedule again after
            // the interval changes applies the new value without a second periodic job.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }

        fun cancel(ctx: Context) {
            // Only the named periodic work is cancelled; runs started by runNow are not unique and
            // are left alone.
            WorkManager.getInstance(ctx).cancelUniqueWork(WORK_NAME)
        }

        /** Manuelle Sofort-Synchronisation — blockiert nicht. */
        fun runNow(ctx: Context) {
            // This one-time run goes through the same doWork checks, so it does nothing while sync
            // is disabled.
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            WorkManager.getInstance(ctx).enqueue(request)
        }
    }
}
