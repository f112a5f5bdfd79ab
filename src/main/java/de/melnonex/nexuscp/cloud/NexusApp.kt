/*
 * Keeps one process-wide SFTP session. Attaching disconnects any earlier session before replacing
 * it, and detaching disconnects it and sets it to null.
 */
package de.melnonex.nexuscp.cloud

import android.app.Application
import de.melnonex.nexuscp.cloud.model.SftpCreds
import de.melnonex.nexuscp.cloud.service.SftpService

class NexusApp : Application() {
    companion object {
        /**
         * Volatile makes other threads see the latest session, and the private setter limits
         * changes to the two methods below.
         */
        @Volatile var sftp: SftpService? = null
            private set
        fun attachSftp(creds: SftpCreds) {
            sftp?.disconnect()
            sftp = SftpService(creds)
        }
        fun detachSftp() {
            sftp?.disconnect(); sftp = null
        }
    }
}
