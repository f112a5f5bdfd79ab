/*
 * Stores one saved login; a new entry gets a random UUID id and the current time in milliseconds
 * unless they are given.
 */
package de.melnonex.nexuscp.cloud.model

data class VaultEntry(
    val id: String = java.util.UUID.randomUUID().toString(),
    val title: String = "",
    val username: String = "",
    val password: String = "",
    val url: String = "",
    val note: String = "",
    val updatedAt: Long = System.currentTimeMillis()
)
