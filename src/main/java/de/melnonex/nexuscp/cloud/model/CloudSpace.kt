/*
 * Holds one cloud space's identity, node, status, SFTP credentials and disk figures.
 */
package de.melnonex.nexuscp.cloud.model

data class CloudSpace(
    val id: String,
    val name: String,
    val node: String? = null,
    val status: String = "active",
    val sftp: SftpCreds,
    val diskGb: Int = 0,
    val usedMb: Int = 0
)
