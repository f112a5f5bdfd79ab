package de.melnonex.nexuscp.cloud.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import java.io.File

/**
 * Übergibt die APKs einer App (Basis + Splits) in einer Sitzung an den PackageInstaller.
 * Das Ergebnis kommt im [InstallResultReceiver] an.
 */
object ApkInstaller {

    /**
     * All files go into one session and commit together as one install, each written under its own
     * file name.
     */
    fun install(ctx: Context, files: List<File>) {
        val installer = ctx.packageManager.packageInstaller
        val sessionId = installer.createSession(
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        )
        val session = installer.openSession(sessionId)
        try {
            for (file in files) {
                file.inputStream().use { input ->
                    session.openWrite(file.name, 0, file.length()).use { out ->
                        input.copyTo(out)
                        session.fsync(out)
                    }
                }
            }
            // Mutable, because the installer adds the status extras to the intent.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            // sessionId as request code gives each session its own PendingIntent, so concurrent
            // installs don't share one.
            val pending = PendingIntent.getBroadcast(
                ctx, sessionId, Intent(ctx, InstallResultReceiver::class.java), flags
            )
            // commit returns at once; the result arrives later at InstallResultReceiver.
            session.commit(pending.intentSender)
            session.close()
        } catch (e: Exception) {
            session.abandon()
            throw e
        }
    }
}
