/*
 * Keeps the process in the foreground while BackupManager reports a running backup, and mirrors
 * its progress into one notification. start calls startForegroundService; onStartCommand then
 * posts the notification through startForeground and launches a single coroutine. That coroutine
 * reposts the notification for each progress value until running turns false, then removes it and
 * stops the service.
 */
package de.melnonex.nexuscp.cloud.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

/**
 * Vordergrund-Dienst, solange [BackupManager] ein Backup ausführt.
 * Die Benachrichtigung zeigt den Fortschritt; endet das Backup, beendet sich der Dienst.
 */
class BackupService : LifecycleService() {

    /**
     * Holds the one collector of BackupManager.progress, so repeated start commands do not add a
     * second one.
     */
    private var watcher: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The LifecycleService superclass needs this call to move its lifecycle, which
        // lifecycleScope depends on.
        super.onStartCommand(intent, flags, startId)
        // Creating a channel that already exists with the same id does not create a duplicate, so
        // running this on every start is harmless.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Backup")
                .build()
        )
        // startForeground must follow every startForegroundService, even when the backup has
        // already ended; the watcher below then stops the service at once.
        val n = build(BackupManager.progress.value)
        // From Android Q on, the foreground service type is passed explicitly as data sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, n)
        }
        if (watcher?.isActive != true) {
            watcher = lifecycleScope.launch {
                // Stops at the first value whose running is false, and that value is never posted.
                // If the backup has already ended, the loop exits at once.
                BackupManager.progress.takeWhile { it.running }.collect { p ->
                    NotificationManagerCompat.from(this@BackupService).notify(NOTIFICATION_ID, build(p))
                }
                ServiceCompat.stopForeground(this@BackupService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                // Both calls run after the loop ends, first removing the notification and then
                // ending the service.
                stopSelf()
            }
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    /**
     * With total 10 and done 3, the text is the state followed by (3/10) and the bar is
     * determinate. With total 0, only the state text is shown.
     */
    private fun build(p: BackupManager.Progress): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle("Backup läuft")
            .setContentText(if (p.total > 0) "${p.stateText} (${p.done}/${p.total})" else p.stateText)
            // An unknown total shows an indeterminate bar.
            .setProgress(p.total, p.done, p.total == 0)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()

    companion object {
        private const val CHANNEL_ID = "backup"
        // The same id is used by startForeground and notify, so each update replaces the
        // foreground notification.
        private const val NOTIFICATION_ID = 4711

        fun start(ctx: Context) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, BackupService::class.java))
        }
    }
}
