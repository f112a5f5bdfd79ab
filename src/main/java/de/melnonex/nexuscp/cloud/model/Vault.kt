/*
 * Groups vault entries with an update timestamp that defaults to zero.
 */
package de.melnonex.nexuscp.cloud.model

data class Vault(val updatedAt: Long = 0, val entries: List<VaultEntry> = emptyList())
