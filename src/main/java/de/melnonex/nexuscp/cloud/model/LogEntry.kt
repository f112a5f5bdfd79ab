/*
 * Bundles one log line: time text, severity level, tag and message.
 */
package de.melnonex.nexuscp.cloud.model

data class LogEntry(val time: String, val level: LogLevel, val tag: String, val message: String)
