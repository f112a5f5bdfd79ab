/*
 * Handles PackageInstaller status broadcasts. It either opens the system confirmation screen or
 * logs success or failure under the "appbackup" tag.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // A missing status reads as -1 and is logged as a failure in the else branch.
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                // NEW_TASK is required because a receiver's Context is not an Activity.
                confirm?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A failed start is logged, since the install then waits for a confirmation never shown.
                runCatching { ctx.startActivity(confirm) }
                    .onFailure { LogService.error("appbackup", "Installationsabfrage nicht startbar: ${it.message}") }
            }
            PackageInstaller.STATUS_SUCCESS -> LogService.success("appbackup", "App installiert.")
            else -> {
                // Uses a fallback text when the installer sends no message.
                val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "Unbekannt"
                LogService.error("appbackup", "Installation fehlgeschlagen: $msg")
            }
        }
    }
}
