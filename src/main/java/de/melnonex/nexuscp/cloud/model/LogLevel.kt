/*
 * Lists the four severity levels a log entry can carry.
 */
package de.melnonex.nexuscp.cloud.model

enum class LogLevel { INFO, SUCCESS, WARNING, ERROR }
