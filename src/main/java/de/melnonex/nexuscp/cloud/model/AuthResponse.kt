/*
 * Holds a login reply, with every field defaulted so that absent values become false, null, zero
 * or empty.
 */
package de.melnonex.nexuscp.cloud.model

data class AuthResponse(
    val success: Boolean = false,
    val message: String? = null,
    val token: String? = null,
    val accountId: String? = null,
    val sftp: SftpCreds? = null,
    val diskGb: Int = 0,
    val usedMb: Int = 0,
    val spaces: List<CloudSpace> = emptyList(),
)
