/*
 * Wraps one JSch session and its SFTP channel as a suspending client for listing, creating,
 * deleting and transferring remote files. connect() must run first, since the other remote
 * operations get the channel through requireChannel(). Each remote call runs on Dispatchers.IO
 * while holding ioMutex, so calls on one instance take turns on the shared channel. disconnect()
 * clears both handles without taking the mutex.
 */
package de.melnonex.nexuscp.cloud.service

import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpProgressMonitor

import de.melnonex.nexuscp.cloud.model.FileItem
import de.melnonex.nexuscp.cloud.model.SftpCreds

import java.io.InputStream
import java.io.OutputStream
import java.util.Date
import java.util.Properties

import kotlin.comparisons.compareByDescending
import kotlin.comparisons.thenBy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SftpService(private val creds: SftpCreds) {

    private var session: Session? = null
    private var channel: ChannelSftp? = null
    /**
     * Held around every channel operation so concurrent coroutines issue them one at a time.
     */
    private val ioMutex = Mutex()

    /**
     * False before connect(), after disconnect(), or once either side has dropped.
     */
    val isConnected: Boolean get() = session?.isConnected == true && channel?.isConnected == true

    suspend fun connect() = withContext(Dispatchers.IO) {
        ioMutex.withLock {
            val jsch = JSch()
            val sess = jsch.getSession(creds.username, creds.host, creds.port)
            sess.setPassword(creds.password)
            sess.setConfig(Properties().apply {
                setProperty("StrictHostKeyChecking", "")
                setProperty("PreferredAuthentications", "password")
            })
            // Both values are milliseconds: a 30 s socket timeout and a keep-alive every 30 s.
            sess.timeout = 30_000
            sess.serverAliveInterval = 30_000
            sess.connect()
            // Stored before the channel opens, so disconnect() also closes it if that fails.
            session = sess

            val ch = sess.openChannel("sftp") as ChannelSftp
            ch.connect()

            channel = ch
        }
    }

    fun disconnect() {
        // Each close is wrapped separately, so a failure closing the channel still closes the
        // session and both fields are cleared.
        runCatching { channel?.disconnect() }
        runCatching { session?.disconnect() }
        channel = null
        session = null
    }

    /**
     * Drops the . and .. entries and any .vault entry, turns mTime seconds into a Date, and sorts
     * directories first, then by name.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun list(path: String): List<FileItem> = withContext(Dispatchers.IO) {
        // A blank path lists the current remote directory, and child paths build on it: "" gives
        // "./notes.txt", while "/a/" is trimmed to give "/a/notes.txt".
        val remote = path.ifBlank { "." }
        (ioMutex.withLock { requireChannel().ls(remote) } as List<ChannelSftp.LsEntry>)
            .filter { it.filename != "." && it.filename != ".." && it.filename != ".vault" }
            .map { entry ->
                FileItem(
                    entry.filename,
                    "${remote.trimEnd('/')}/${entry.filename}",
                    entry.attrs.isDir,
                    entry.attrs.size,
                    Date(entry.attrs.mTime.toLong() * 1000),
                )
            }
            .sortedWith(compareByDescending<FileItem> { it.isDirectory }.thenBy { it.name })
    }

    suspend fun createDirectory(path: String) = withContext(Dispatchers.IO) {
        ioMutex.withLock { requireChannel().mkdir(path) }
    }

    suspend fun statExists(path: String): Boolean = withContext(Dispatchers.IO) {
        // Any exception, whether from a missing path or an unconnected channel, yields false
        // instead of propagating.
        ioMutex.withLock { runCatching { requireChannel().stat(path) }.isSuccess }
    }

    suspend fun delete(path: String) = withContext(Dispatchers.IO) {
        ioMutex.withLock {
            val ch = requireChannel()
            // A missing path throws here, before anything is removed.
            val attrs = ch.stat(path)
            if (attrs.isDir) {
                deleteRecursive(ch, path)
            } else {
                ch.rm(path)
            }
        }
    }

    /**
     * Depth-first, so each directory is emptied before its rmdir. It runs inside delete's lock and
     * uses the passed channel directly.
     */
    @Suppress("UNCHECKED_CAST")
    private fun deleteRecursive(ch: ChannelSftp, path: String) {
        (ch.ls(path) as List<ChannelSftp.LsEntry>)
            .filter { it.filename != "." && it.filename != ".." }
            .forEach { entry ->
                val full = "$path/${entry.filename}"
                if (entry.attrs.isDir) deleteRecursive(ch, full) else ch.rm(full)
            }
        ch.rmdir(path)
    }

    suspend fun upload(
        localStream: InputStream,
        remotePath: String,
        totalBytes: Long = 0,
        onProgress: (done: Long, total: Long) -> Unit = { _, _ -> },
    ) = withContext(Dispatchers.IO) {
        ioMutex.withLock {
            // Adds each chunk to a running total and reports it with totalBytes unchanged, so with
            // the default 0 the total seen is 0. Returning true lets the transfer continue.
            val monitor = object : SftpProgressMonitor {
                private var transferred = 0L
                override fun init(op: Int, src: String, dest: String, max: Long) {}
                override fun count(count: Long): Boolean {
                    transferred += count
                    onProgress(transferred, totalBytes)
                    return true
                }
                override fun end() {}
            }
            // OVERWRITE replaces any existing remote file.
            requireChannel().put(localStream, remotePath, monitor, ChannelSftp.OVERWRITE)
        }
    }

    suspend fun download(
        remotePath: String,
        localStream: OutputStream,
        totalBytes: Long = 0,
        onProgress: (done: Long, total: Long) -> Unit = { _, _ -> },
    ) = withContext(Dispatchers.IO) {
        ioMutex.withLock {
            // Same counting monitor as upload, here counting bytes written to localStream.
            val monitor = object : SftpProgressMonitor {
                private var transferred = 0L
                override fun init(op: Int, src: String, dest: String, max: Long) {}
                override fun count(count: Long): Boolean {
                    transferred += count
                    onProgress(transferred, totalBytes)
                    return true
                }
                override fun end() {}
            }
            requireChannel().get(remotePath, localStream, monitor)
        }
    }

    suspend fun ensureDirectory(remotePath: String) = withContext(Dispatchers.IO) {
        ioMutex.withLock {
            // "a/b" and "/a/b/" both yield segments a and b, so /a and then /a/b are tried, always
            // as absolute paths.
            val parts = remotePath.trim('/').split('/')
            var cur = ""
            // Creates each path segment in turn, ignoring failures from mkdir
            for (part in parts) {
                cur += "/$part"
                // The catch also swallows the not-connected error, so without a channel this
                // returns without doing anything.
                try { requireChannel().mkdir(cur) } catch (_: Exception) {}
            }
        }
    }

    /**
     * Only a live channel is returned, so a dropped connection fails fast.
     */
    private fun requireChannel(): ChannelSftp =
        channel?.takeIf { it.isConnected } ?: throw IllegalStateException("SFTP not connected")
}
