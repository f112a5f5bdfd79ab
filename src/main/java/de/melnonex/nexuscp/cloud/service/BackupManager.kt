/*
 * Runs one SFTP backup at a time on an IO coroutine scope and reports its state through one shared
 * progress flow. Both entry points check the running flag, set the starting state and start the
 * service. They then launch a job that connects through ensureSftp, creates the remote folders and
 * streams each file with uploadOne. The job ends in finish or fail. Every step writes a fresh
 * Progress copy into the shared MutableStateFlow, and observers call consumeTerminal after they
 * have handled a result.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import de.melnonex.nexuscp.cloud.NexusApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Fuehrt ein Backup per SFTP im Hintergrund aus.
 *
 * Das Backup laeuft in einem eigenen Scope und startet zu Beginn den
 * [BackupService]. Der Fortschritt steht in einem [StateFlow].
 * Singleton; laeuft bereits ein Backup, wird kein weiteres gestartet.
 */
object BackupManager {

    /**
     * Snapshot of a run: done and total count whole files, and filePct is the percentage of the
     * current file. terminal is set only by finish or fail and stays until it is consumed.
     */
    data class Progress(
        val running: Boolean = false,
        val stateText: String = "",
        val done: Int = 0,
        val total: Int = 0,
        val filePct: Int = 0,
        val terminal: Terminal? = null,
    )

    /**
     * Outcome of a run: Done carries the uploaded count and the label or folder name, and Error
     * carries the exception message or a fallback text.
     */
    sealed interface Terminal {
        data class Done(val count: Int, val label: String) : Terminal
        data class Error(val message: String) : Terminal
    }

    /** Quelle, Ziel und Groesse eines einzelnen Uploads. */
    internal data class Entry(val uri: Uri, val remotePath: String, val size: Long)

    /**
     * SupervisorJob keeps the scope usable after a backup job fails, and Dispatchers.IO carries
     * the blocking stream and SFTP work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    private val _progress = MutableStateFlow(Progress())
    val progress: StateFlow<Progress> = _progress.asStateFlow()

    val isRunning: Boolean get() = _progress.value.running

    /**
     * Clears the result once it has been handled, so it is not reported twice; the running flag
     * and the counters are left unchanged.
     */
    fun consumeTerminal() {
        if (_progress.value.terminal != null) {
            _progress.value = _progress.value.copy(terminal = null)
        }
    }

    /** Uploads der uebergebenen [uris] nach `/Backup/<category>/<Datum>/`. */
    fun backupUris(appCtx: Context, uris: List<Uri>, category: String, label: String) {
        // A call made while a run is active is ignored and gives no feedback.
        if (isRunning) return
        val ctx = appCtx.applicationContext
        // The date is read once before launch, so every file of this run lands in the same
        // /Backup/<category>/yyyy-MM-dd folder.
        val remoteDir = "/Backup/$category/${today()}"
        startRunning(ctx, "Backup: $label")

        job = scope.launch {
            try {
                val sftp = ensureSftp()
                sftp.ensureDirectory(remoteDir)

                val total = uris.size
                var done = 0
                for (uri in uris) {
                    val (name, size) = queryMeta(ctx, uri)
                    update(stateText = name, done = done, total = total, filePct = 0)
                    // Every file after the first gets its index appended: photo.jpg at index 2
                    // becomes photo_2.jpg, and a file without a dot, such as notes, becomes
                    // notes_2.
                    val finalName = uniqueName(name, done)
                    uploadOne(ctx, sftp, uri, "$remoteDir/$finalName", size)
                    done++
                    update(done = done, total = total)
                }
                // Any exception, such as a failed connect or an unreadable file, ends the whole
                // run in fail, and the remaining files are not tried.
                finish(done, label)
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /** Ganzes Verzeichnis (SAF-Baum) rekursiv nach `/Backup/<Ordnername>/` sichern. */
    fun backupFolder(appCtx: Context, treeUri: Uri) {
        if (isRunning) return
        val ctx = appCtx.applicationContext
        startRunning(ctx, "Ordner wird gelesen…")

        job = scope.launch {
            try {
                val root = DocumentFile.fromTreeUri(ctx, treeUri)
                    ?: throw IllegalStateException("Ordner nicht lesbar.")
                // Slashes are replaced so the name forms a single path segment, and a null name
                // falls back to a fixed placeholder.
                val folderName = (root.name ?: "Ordner").replace('/', '_')
                val remoteBase = "/Backup/$folderName"

                // Ganzen Baum zuerst durchlaufen, dann erst hochladen –
                // so ist der Fortschritt exakt.
                val entries = mutableListOf<Entry>()
                walk(root, remoteBase, entries)

                // An empty tree finishes with count 0, which writes no success log line but still
                // sets a Done terminal.
                if (entries.isEmpty()) {
                    finish(0, folderName)
                    return@launch
                }

                // The connection is made only after the walk, so an empty folder never connects.
                // Parent directories come from each remote path and are deduplicated, and sorting
                // puts /Backup/A before /Backup/A/b so that parents are created first.
                val sftp = ensureSftp()
                // Benoetigte Zielverzeichnisse sortiert anlegen.
                val dirs = entries.map { it.remotePath.substringBeforeLast('/') }
                    .toSortedSet()
                for (dir in dirs) sftp.ensureDirectory(dir)

                val total = entries.size
                var done = 0
                for (entry in entries) {
                    val short = entry.remotePath.substringAfterLast('/')
                    update(stateText = short, done = done, total = total, filePct = 0)
                    uploadOne(ctx, sftp, entry.uri, entry.remotePath, entry.size)
                    done++
                    update(done = done, total = total)
                }
                finish(done, folderName)
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /**
     * Depth-first walk that appends each file with its remote path and reported length. Children
     * without a name, and entries that are neither a file nor a directory, are skipped.
     */
    private fun walk(dir: DocumentFile, remoteBase: String, acc: MutableList<Entry>) {
        for (child in dir.listFiles()) {
            val name = child.name ?: continue
            val safe = name.replace('/', '_')
            val path = "$remoteBase/$safe"
            if (child.isDirectory) {
                walk(child, path, acc)
            } else if (child.isFile) {
                acc.add(Entry(child.uri, path, child.length()))
            }
        }
    }

    // ---- Helfer ------------------------------------------------------------

    private suspend fun uploadOne(ctx: Context, sftp: SftpService, uri: Uri, remotePath: String, size: Long) {
        val input = ctx.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("Datei nicht lesbar: $remotePath")
        // use closes the stream even when the upload throws.
        input.use { stream ->
            sftp.upload(stream, remotePath, size) { sent, total ->
                val pct = if (total > 0) ((sent * 100) / total).toInt() else 0
                update(filePct = pct)
            }
            LogService.success("backup", "↑ ${remotePath.substringAfterLast('/')}")
        }
    }

    /**
     * Uses the shared connection held by NexusApp and connects it on demand; without one, the run
     * fails with a not-connected error.
     */
    private suspend fun ensureSftp(): SftpService {
        val sftp = NexusApp.sftp ?: throw IllegalStateException("Nicht verbunden.")
        if (!sftp.isConnected) sftp.connect()
        return sftp
    }

    private fun startRunning(ctx: Context, label: String) {
        _progress.value = Progress(running = true, stateText = label)
        // A failure to start the service is swallowed, so the backup runs anyway.
        runCatching { BackupService.start(ctx) }
    }

    /**
     * A null argument keeps the current value, so callers change only the fields they pass.
     */
    private fun update(stateText: String? = null, done: Int? = null, total: Int? = null, filePct: Int? = null) {
        val cur = _progress.value
        _progress.value = cur.copy(
            stateText = stateText ?: cur.stateText,
            done = done ?: cur.done,
            total = total ?: cur.total,
            filePct = filePct ?: cur.filePct,
        )
    }

    private fun finish(count: Int, label: String) {
        if (count > 0) LogService.success("backup", "Backup abgeschlossen: $count Datei(en) · $label")
        // filePct is reset, while done and total keep their final values.
        _progress.value = _progress.value.copy(running = false, filePct = 0, terminal = Terminal.Done(count, label))
    }

    private fun fail(e: Exception) {
        LogService.error("backup", "Backup fehlgeschlagen: ${e.message}")
        _progress.value = _progress.value.copy(running = false, terminal = Terminal.Error(e.message ?: "Unbekannter Fehler"))
    }

    /**
     * Starts from the last URI path segment and a size of 0. It replaces them with the provider's
     * display name and size when the query returns a row, and any query error keeps the fallbacks.
     */
    private fun queryMeta(ctx: Context, uri: Uri): Pair<String, Long> {
        var name = uri.lastPathSegment?.substringAfterLast('/') ?: "datei"
        var size = 0L
        runCatching {
            ctx.contentResolver.query(uri, null, null, null, null)?.use { c ->
                val nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIdx = c.getColumnIndex(OpenableColumns.SIZE)
                if (c.moveToFirst()) {
                    if (nameIdx >= 0) name = c.getString(nameIdx) ?: name
                    if (sizeIdx >= 0 && !c.isNull(sizeIdx)) size = c.getLong(sizeIdx)
                }
            }
        }
        return name to size
    }

    private fun uniqueName(name: String, index: Int): String {
        if (index == 0) return name
        val dot = name.lastIndexOf('.')
        return if (dot > 0) "${name.substring(0, dot)}_$index${name.substring(dot)}"
        else "${name}_$index"
    }

    /**
     * Formats the current moment in the default time zone as year-month-day.
     */
    private fun today(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).format(Date())
}
