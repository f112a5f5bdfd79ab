/*
 * Describes one installed app, including its APK paths, total size and system flag.
 */
package de.melnonex.nexuscp.cloud.model

data class AppInfo(
    val packageName: String,
    val label: String,
    val versionName: String,
    val versionCode: Long,
    val apkPaths: List<String>,   // für Split-APKs mehrere Pfade
    val totalSize: Long,          // Gesamtgröße in Bytes
    val isSystem: Boolean,
) {
    /**
     * Divides by 1024 until the value is below 1024 or reaches GB. For example, 1536000 bytes
     * becomes 1500 KB, then "1.5 MB".
     */
    val sizeDisplay: String get() {
        var s = totalSize.toDouble(); val u = arrayOf("B","KB","MB","GB")
        var i = 0; while (s >= 1024.0 && i < u.size-1) { s /= 1024.0; i++ }
        return "%.1f %s".format(s, u[i])
    }
}
