/*
 * Describes one saved app backup, with savedAt defaulting to creation time in epoch milliseconds.
 */
package de.melnonex.nexuscp.cloud.model

data class AppBackupMeta(
    val packageName: String,
    val label: String,
    val versionName: String,
    val versionCode: Long,
    val apkNames: List<String>   = emptyList(),
    val savedAt: Long = System.currentTimeMillis(),
)
