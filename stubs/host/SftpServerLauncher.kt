// Stand-in for the cloud's SFTP servers (what SftpService reaches with JSch): Apache MINA SSHD on loopback,
// password login per space, each space's root a folder on disk.
package standin

import java.io.File
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory

class SftpServerLauncher(private val logins: List<Login>, private val keyDir: File) {

    class Login(val username: String, val password: String, val root: File)

    private val server = SshServer.setUpDefaultServer()

    val host = "127.0.0.1"
    val port: Int get() = server.port

    fun start(): SftpServerLauncher {
        keyDir.mkdirs()
        val fs = VirtualFileSystemFactory()
        logins.forEach { it.root.mkdirs(); fs.setUserHomeDir(it.username, it.root.toPath()) }
        server.host = host
        server.port = 0
        server.keyPairProvider = SimpleGeneratorHostKeyProvider(File(keyDir, "hostkey.ser").toPath())
        server.passwordAuthenticator = PasswordAuthenticator { username, password, _ ->
            logins.any { it.username == username && it.password == password }
        }
        server.fileSystemFactory = fs
        server.subsystemFactories = listOf(SftpSubsystemFactory())
        server.start()
        return this
    }

    fun stop() = server.stop(true)
}
