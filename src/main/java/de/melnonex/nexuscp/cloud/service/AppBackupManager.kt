/*
 * Lists launcher-visible installed apps and uploads each app's APK files, plus a JSON metadata
 * record, over the shared NexusApp.sftp connection into a folder per package and versionCode. It
 * can also list the newest backed-up version of each package and download that version's APKs into
 * the cache directory. Every remote method connects the session first if needed and runs on
 * Dispatchers.IO. meta.json is written after the APKs and serves as the completion marker for
 * skipping versions already stored, while the apkNames it records drive the later download.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.Gson
import de.melnonex.nexuscp.cloud.NexusApp
import de.melnonex.nexuscp.cloud.model.AppBackupMeta
import de.melnonex.nexuscp.cloud.model.AppInfo
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-Backup / Restore. Sichert Installer-Archive (APKs) in die Cloud:
 *
 *   /AppBackup/<package>/<versionCode>/base.apk
 *                                     /split_config.arm64.apk …
 *                                     /meta.json
 *
 * Nur die Installer-Archive, keine App-Daten.
 */
object AppBackupManager {

    private const val ROOT = "/AppBackup"
    private val gson = Gson()

    /**
     * done counts processed packages out of total, the number requested; running is cleared in
     * backup's finally block.
     */
    data class Progress(val running: Boolean = false, val current: String = "", val done: Int = 0, val total: Int = 0)
    private val _progress = MutableStateFlow(Progress())
    val progress: StateFlow<Progress> = _progress.asStateFlow()

    // ── lokal: installierte Apps ─────────────────────────────

    /** Installierte (User-)Apps. System-Apps standardmäßig ausgeblendet. */
    fun listInstalled(ctx: Context, includeSystem: Boolean = false): List<AppInfo> {
        val pm = ctx.packageManager

        // Sichtbare Apps statt Pakete: Launcher-Activities abfragen.
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // One package can own several launcher activities, so seen.add keeps only its first hit
        // and excludes this app itself.
        val seen = HashSet<String>()
        val selfPkg = ctx.packageName
        val out = pm.queryIntentActivities(launcherIntent, 0).mapNotNull { ri ->
            val pkg = ri.activityInfo?.packageName ?: return@mapNotNull null
            if (pkg == selfPkg || !seen.add(pkg)) return@mapNotNull null
            // Ein fehlerhaftes Paket darf nicht die ganze Liste sprengen.
            val info = runCatching { toAppInfo(pm, pkg) }.getOrNull() ?: return@mapNotNull null
            if (!includeSystem && info.isSystem) null else info
        }
        // Sorting uses the lowercased label, so "alpha" and "Beta" order case-insensitively.
        return out.sortedBy { it.label.lowercase() }
    }

    private fun toAppInfo(pm: android.content.pm.PackageManager, pkg: String): AppInfo {
        val pi = pm.getPackageInfo(pkg, 0)
        val ai = pi.applicationInfo!!
        // sourceDir comes first, so the base APK is index 0, which backup relies on to name it
        // base.apk; distinct drops any repeated path.
        val paths = (listOfNotNull(ai.sourceDir) + (ai.splitSourceDirs?.toList() ?: emptyList())).distinct()
        // An unreadable file adds 0 to the total instead of failing.
        val size = paths.sumOf { runCatching { File(it).length() }.getOrDefault(0L) }
        return AppInfo(
            packageName = pkg,
            label = pm.getApplicationLabel(ai).toString(),
            versionName = pi.versionName ?: "?",
            versionCode = PackageInfoCompat.getLongVersionCode(pi),
            apkPaths = paths,
            totalSize = size,
            isSystem = (ai.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0,
        )
    }

    // ── sichern (APKs in die Cloud) ──────────────────────────

    suspend fun backup(ctx: Context, packages: List<String>): Int = withContext(Dispatchers.IO) {
        val pm = ctx.packageManager
        val sftp = NexusApp.sftp ?: error("Nicht verbunden.")
        if (!sftp.isConnected) sftp.connect()
        var ok = 0
        // Each run starts with fresh progress: done 0, total set to the list size.
        _progress.value = Progress(running = true, total = packages.size)
        try {
            packages.forEachIndexed { idx, pkg ->
                val app = runCatching { toAppInfo(pm, pkg) }.getOrNull()
                // A package that can't be resolved is counted as done but not added to ok.
                if (app == null) { _progress.value = _progress.value.copy(done = idx + 1); return@forEachIndexed }
                // While an app uploads, done stays at idx, so the count shows only finished
                // packages.
                _progress.value = _progress.value.copy(current = app.label, done = idx)

                val verDir = "$ROOT/$pkg/${app.versionCode}"
                // Because meta.json is uploaded last, a version folder left incomplete has no
                // marker and is uploaded again on the next run.
                if (versionExists(sftp, verDir)) {
                    // identische Version liegt schon in der Cloud
                    _progress.value = _progress.value.copy(done = idx + 1); return@forEachIndexed
                }
                sftp.ensureDirectory(verDir)

                val apkNames = mutableListOf<String>()
                app.apkPaths.forEachIndexed { i, path ->
                    val apk = File(path)
                    // Index 0 becomes base.apk. A split such as split_config.arm64.apk keeps its
                    // name, while a split at index 2 without the .apk suffix becomes split_2.apk.
                    val name = if (i == 0) "base.apk" else apk.name.let { if (it.endsWith(".apk")) it else "split_$i.apk" }
                    apkNames.add(name)
                    apk.inputStream().use { ins ->
                        sftp.upload(ins, "$verDir/$name", apk.length())
                    }
                }
                val meta = AppBackupMeta(pkg, app.label, app.versionName, app.versionCode, apkNames)
                val metaBytes = gson.toJson(meta).toByteArray(Charsets.UTF_8)
                metaBytes.inputStream().use { ins ->
                    sftp.upload(ins, "$verDir/meta.json", 0L)
                }
                LogService.success("appbackup", "↑ ${app.label} (${app.versionName})")
                // ok counts only apps uploaded in this run; versions skipped as already present
                // are not included.
                ok++
                _progress.value = _progress.value.copy(done = idx + 1)
            }
        } finally {
            // Runs even when an upload throws; the exception still leaves backup and the remaining
            // packages are not processed.
            _progress.value = _progress.value.copy(running = false, current = "")
        }
        ok
    }

    /**
     * A failing stat is treated as "not backed up", which leads to a fresh upload.
     */
    private suspend fun versionExists(sftp: SftpService, verDir: String): Boolean =
        runCatching { sftp.statExists("$verDir/meta.json") }.getOrDefault(false)

    // ── Cloud-Bestand ────────────────────────────────────────

    /** Liest für jede gesicherte App die jüngste Version aus /AppBackup. */
    suspend fun listCloudBackups(ctx: Context): List<AppBackupMeta> = withContext(Dispatchers.IO) {
        // Without a connection this returns an empty list, whereas backup and downloadApks raise
        // an error.
        val sftp = NexusApp.sftp ?: return@withContext emptyList()
        if (!sftp.isConnected) sftp.connect()
        val pkgDirs = runCatching { sftp.list(ROOT) }.getOrDefault(emptyList()).filter { it.isDirectory }
        val result = mutableListOf<AppBackupMeta>()
        for (pkgDir in pkgDirs) {
            val versions = runCatching { sftp.list(pkgDir.fullPath) }.getOrDefault(emptyList())
                .filter { it.isDirectory }
                .sortedByDescending { it.name.toLongOrNull() ?: 0L }
            // Package folders with no version folder are skipped.
            val latest = versions.firstOrNull() ?: continue
            val buf = ByteArrayOutputStream()
            // Only the newest version is tried; if its download or JSON parse fails, the package
            // is left out rather than falling back to an older version.
            val ok = runCatching { sftp.download("${latest.fullPath}/meta.json", buf) }.isSuccess
            if (ok) {
                runCatching {
                    gson.fromJson(String(buf.toByteArray(), Charsets.UTF_8), AppBackupMeta::class.java)
                }.getOrNull()?.let { result.add(it) }
            }
        }
        result.sortedBy { it.label.lowercase() }
    }

    /** Lädt die APKs einer gesicherten Version in einen Cache-Ordner und liefert sie zurück. */
    suspend fun downloadApks(ctx: Context, meta: AppBackupMeta): List<File> = withContext(Dispatchers.IO) {
        val sftp = NexusApp.sftp ?: error("Nicht verbunden.")
        if (!sftp.isConnected) sftp.connect()
        val verDir = "$ROOT/${meta.packageName}/${meta.versionCode}"
        val restoreRoot = File(ctx.cacheDir, "apk_restore")
        // The package name comes from the metadata record, so its resolved folder must lie below
        // apk_restore.
        val outDir = requireInside(restoreRoot, File(restoreRoot, meta.packageName)).also { it.mkdirs() }
        meta.apkNames.map { name ->
            val out = requireInside(outDir, File(outDir, name))
            // An existing file of the same name is overwritten.
            out.outputStream().use { sftp.download("$verDir/$name", it) }
            out
        }
    }

    /** Stellt sicher, dass [child] innerhalb von [base] liegt. */
    private fun requireInside(base: File, child: File): File {
        // Canonical paths resolve "..", so the name "../x.apk" under outDir resolves outside it
        // and is rejected.
        val basePath = base.canonicalFile.toPath()
        val childPath = child.canonicalFile.toPath()
        // A child equal to base, e.g. the name ".", is rejected as well.
        if (childPath == basePath || !childPath.startsWith(basePath)) error("Ungültiger Pfad: ${child.name}")
        return child
    }
}
