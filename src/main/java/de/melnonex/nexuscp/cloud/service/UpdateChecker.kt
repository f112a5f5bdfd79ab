/*
 * Checks in the background whether a newer app version exists. It compares the reported version
 * code with the installed one and, if the reported one is higher, offers a dialog that opens the
 * download URL in another app.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * Fragt die neueste App-Version ab und bietet bei einer neueren den Download an.
 */
object UpdateChecker {

    /**
     * Without an update, or on any error, nothing is shown.
     */
    fun check(activity: AppCompatActivity) {
        // The coroutine is tied to the activity's lifecycle, so it is cancelled when the activity
        // is destroyed.
        activity.lifecycleScope.launch {
            val latest = ApiClient().getLatestVersion() ?: return@launch
            val installed = runCatching {
                PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
            }.getOrNull() ?: return@launch
            // A reported code of 42 against an installed code of 41 shows the dialog, while 41 or
            // lower stays silent. A finishing activity gets no dialog.
            if (latest.versionCode <= installed || activity.isFinishing) return@launch
            MaterialAlertDialogBuilder(activity)
                .setTitle("Update verfügbar")
                .setMessage("Version ${latest.versionName} ist verfügbar. Jetzt herunterladen?")
                .setPositiveButton("Herunterladen") { _, _ ->
                    runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.url))) }
                }
                .setNegativeButton("Später", null)
                .show()
        }
    }
}
