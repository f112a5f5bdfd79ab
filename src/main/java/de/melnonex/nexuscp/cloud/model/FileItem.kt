/*
 * Describes one file or directory entry and derives a display icon and a readable size from its
 * fields.
 */
package de.melnonex.nexuscp.cloud.model

data class FileItem(
    val name: String,
    val fullPath: String,
    val isDirectory: Boolean,
    val size: Long = 0L,
    val modified: java.util.Date = java.util.Date()
) {
    val icon: String
        get() = if (isDirectory) "📁" else iconFor(name)

    /**
     * Matches the text after the last dot, or the whole name if it has no dot, ignoring case.
     */
    private fun iconFor(n: String): String = when (n.substringAfterLast('.', n).lowercase()) {
        "zip", "tar", "gz", "7z", "rar" -> "🗜️"
        "jpg", "jpeg", "png", "gif", "webp", "bmp" -> "🖼️"
        "mp3", "ogg", "wav", "flac", "aac" -> "🎵"
        "mp4", "mkv", "avi", "mov", "webm" -> "🎬"
        "pdf" -> "📕"
        "txt", "log", "md" -> "📄"
        "apk" -> "📦"
        "doc", "docx" -> "📝"
        "xls", "xlsx" -> "📊"
        else -> "📄"
    }

    val sizeDisplay: String
        get() {
            if (isDirectory) return "—"
            var s = size.toDouble()
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            var i = 0
            // Divides by 1024 until the value is below 1024 or the unit reaches TB, so 1536 bytes
            // shows as 1.5 KB.
            while (s >= 1024 && i < units.size - 1) { s /= 1024; i++ }
            return String.format("%.1f %s", s, units[i])
        }
}
