package de.melnonex.nexuscp.cloud.service

import android.util.Log

import de.melnonex.nexuscp.cloud.model.LogEntry
import de.melnonex.nexuscp.cloud.model.LogLevel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Einfacher In-Memory-Log (maximal 500 Einträge).
 */
object LogService {
    private val _entries = MutableStateFlow<List<LogEntry>>(emptyList())
    val entries: StateFlow<List<LogEntry>> = _entries

    /**
     * SimpleDateFormat is not thread-safe, so add calls from several threads format under its lock.
     */
    private val fmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    private fun add(level: LogLevel, tag: String, message: String) {
        val entry = LogEntry(
            time    = synchronized(fmt) { fmt.format(Date()) },
            level   = level,
            tag     = tag,
            message = message
        )
        // Keeps only the newest 500 entries; the whole list is replaced atomically, so StateFlow
        // collectors see a new value and no concurrent add is lost.
        _entries.update { (it + entry).takeLast(500) }
        // Also mirrored to logcat, which keeps entries beyond the 500 cap and after clear.
        Log.d("NexusCP/$tag", message)
    }

    fun info(tag: String, msg: String)    = add(LogLevel.INFO,    tag, msg)
    fun success(tag: String, msg: String) = add(LogLevel.SUCCESS, tag, msg)
    fun warning(tag: String, msg: String) = add(LogLevel.WARNING, tag, msg)
    fun error(tag: String, msg: String)   = add(LogLevel.ERROR,   tag, msg)

    fun clear() { _entries.value = emptyList() }
}
