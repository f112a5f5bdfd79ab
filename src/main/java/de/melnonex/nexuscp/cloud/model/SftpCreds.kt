/*
 * Holds SFTP connection settings, with port 2022 and empty strings by default.
 */
package de.melnonex.nexuscp.cloud.model

data class SftpCreds(
    val host: String = "",
    val port: Int = 2022,
    val username: String = "",
    val password: String = ""
)
