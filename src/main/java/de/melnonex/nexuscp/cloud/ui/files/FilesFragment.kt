/*
 * Shows a remote SFTP directory listing and lets the user browse it, upload, download, delete and
 * create folders, all through the shared connection in NexusApp.sftp. Each server listing is kept
 * unfiltered in fullList, and the category filter, the sort order and the search text are applied
 * on the client before the adapter receives a list. Remote operations run in lifecycleScope and
 * show the swipe-refresh spinner through setLoading. Upload, delete and folder creation reload
 * currentPath when they succeed. Uploads and downloads go through system document pickers whose
 * results arrive in two activity-result launchers. When a category filter is passed in, the view
 * becomes a non-navigable list of matching files only.
 */
package de.melnonex.nexuscp.cloud.ui.files

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import de.melnonex.nexuscp.cloud.NexusApp
import de.melnonex.nexuscp.cloud.databinding.FragmentFilesBinding
import de.melnonex.nexuscp.cloud.model.FileItem
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.LogService
import de.melnonex.nexuscp.cloud.ui.SpaceChooser
import de.melnonex.nexuscp.cloud.ui.filter.FilterSortSheet
import de.melnonex.nexuscp.cloud.ui.files.FilesAdapter.Action
import kotlinx.coroutines.launch

class FilesFragment : Fragment() {

    private var _b: FragmentFilesBinding? = null
    /**
     * Non-null accessor for the binding, valid only between onCreateView and onDestroyView.
     * Coroutine code that can finish after the view is gone uses _b?. instead, so a late result is
     * dropped rather than crashing.
     */
    private val b get() = _b!!

    /**
     * Passes bound method references so the adapter only reports clicks and menu actions, and this
     * fragment decides what they do.
     */
    private val adapter = FilesAdapter(
        onClick  = ::onItemClick,
        onAction = ::onItemAction
    )
    /**
     * Directory that is currently shown. loadDir updates it only after a listing succeeds, so a
     * failed load leaves the previous path in place.
     */
    private var currentPath = "/"
    /**
     * The last server listing, untouched by filter, sort or search, so each of these can be
     * reapplied without another remote call.
     */
    private var fullList: List<FileItem> = emptyList()   // ungefiltert
    /**
     * Null means normal browsing. Any non-null value hides folders, disables navigation and
     * replaces the path label.
     */
    private var categoryFilter: String? = null  // images|videos|docs|music|other
    /**
     * Null keeps the server order. Values 0 to 5 select one of the cases in sorted.
     */
    private var sortOrder: Int? = null          // Index der Sortierung aus FilterSortSheet

    /**
     * Starts an upload only when the picker returns OK with a content Uri. A cancelled picker does
     * nothing.
     */
    private val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { r -> if (r.resultCode == Activity.RESULT_OK) r.data?.data?.let { uploadFile(it) } }

    private val saveFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            // The picked Uri only says where to write, so the remote file comes from
            // downloadTarget, which startDownload stored before it opened the picker.
            r.data?.data?.let { downloadTarget?.let { item -> downloadFile(item, it) } }
        }
        // Cleared on every result, including cancel, so an old target is never reused by a later
        // save.
        downloadTarget = null
    }
    /**
     * Holds the item between startDownload and the save-picker callback.
     */
    private var downloadTarget: FileItem? = null

    override fun onCreateView(inf: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = FragmentFilesBinding.inflate(inf, c, false); return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The filter comes from the arguments set by newInstance and is read here, before the
        // listeners and the path label that depend on it are set up.
        categoryFilter = arguments?.getString(ARG_FILTER)
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter       = adapter
        b.swipeRefresh.setOnRefreshListener { loadDir(currentPath) }
        b.btnUp.setOnClickListener { navigateUp() }
        b.btnNewFolder.setOnClickListener { showNewFolderDialog() }
        b.fabUpload.setOnClickListener { pickFile() }
        b.btnFilter.setOnClickListener {
            FilterSortSheet.show(childFragmentManager)
        }
        // Tied to viewLifecycleOwner so results are not delivered while the view is destroyed. It
        // refilters the cached fullList without contacting the server.
        childFragmentManager.setFragmentResultListener(FilterSortSheet.RESULT, viewLifecycleOwner) { _, r ->
            categoryFilter = r.getString(FilterSortSheet.KEY_TYPE)
            // Bundle.getInt returns 0 when the key is missing, which selects name A–Z in sorted.
            sortOrder = r.getInt(FilterSortSheet.KEY_SORT)
            val shown = applyFilter(fullList)
            adapter.submitList(shown)
            b.emptyState.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        }

        // Suchfilter: nur clientseitig auf die geladene Liste
        b.etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, before: Int, count: Int) {
                val q = s?.toString()?.trim().orEmpty()
                // The search runs on top of the category filter and sort. An empty or
                // whitespace-only query keeps every item, and matching is a substring check that
                // ignores case.
                val filtered = applyFilter(fullList).filter {
                    q.isEmpty() || it.name.contains(q, ignoreCase = true)
                }
                adapter.submitList(filtered)
                b.emptyState.visibility =
                    if (filtered.isEmpty()) View.VISIBLE else View.GONE
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        // Kategorie-Filter anzeigen
        if (categoryFilter != null) {
            // In category mode the path label shows the category title instead of a path. Unknown
            // values fall back to the generic label.
            b.tvPath.text = when (categoryFilter) {
                "images" -> "Bilder"; "videos" -> "Videos"
                "docs"   -> "Dokumente"; "music" -> "Musik"
                else     -> "Dateien"
            }
            // The up button is hidden because navigateUp and onItemClick both refuse to navigate
            // while a filter is set.
            b.btnUp.visibility = View.GONE
        }

        bindSpaceSwitcher()
        connectAndLoad()
    }

    // Clientseitige Dateityp-Filterung anhand der Dateiendung
    private val IMAGE_EXT = Regex("\\.(jpg|jpeg|png|gif|webp|bmp|heic)$", RegexOption.IGNORE_CASE)
    /**
     * Each pattern is anchored at the end of the name and ignores case, so "Photo.JPG" counts as
     * an image but "a.jpg.bak" does not.
     */
    private val VIDEO_EXT = Regex("\\.(mp4|mkv|avi|mov|webm)$", RegexOption.IGNORE_CASE)
    private val MUSIC_EXT = Regex("\\.(mp3|wav|ogg|flac|aac|m4a|opus)$", RegexOption.IGNORE_CASE)
    private val DOC_EXT   = Regex("\\.(pdf|doc|docx|xls|xlsx|txt|md)$", RegexOption.IGNORE_CASE)

    /**
     * With no category set, the items are only sorted. Otherwise folders are dropped, and "other"
     * keeps files that match none of the four extension patterns. An unrecognised category keeps
     * every file.
     */
    private fun applyFilter(items: List<FileItem>): List<FileItem> {
        val f = categoryFilter ?: return sorted(items)
        return sorted(items.filter { item ->
            if (item.isDirectory) return@filter false // Ordner in Kategorie-Ansicht ausblenden
            when (f) {
                "images" -> IMAGE_EXT.containsMatchIn(item.name)
                "videos" -> VIDEO_EXT.containsMatchIn(item.name)
                "music"  -> MUSIC_EXT.containsMatchIn(item.name)
                "docs"   -> DOC_EXT.containsMatchIn(item.name)
                "other"  -> listOf(IMAGE_EXT, VIDEO_EXT, MUSIC_EXT, DOC_EXT).none { it.containsMatchIn(item.name) }
                else     -> true
            }
        })
    }

    // Reihenfolge wie FilterSortSheet: Name A–Z/Z–A, Datum neueste/älteste, Größe größte/kleinste
    private fun sorted(items: List<FileItem>): List<FileItem> = when (sortOrder) {
        // Name sorts use lowercase so case does not split the order, for example "apple" comes
        // before "Banana".
        0 -> items.sortedBy { it.name.lowercase() }
        1 -> items.sortedByDescending { it.name.lowercase() }
        2 -> items.sortedByDescending { it.modified }
        3 -> items.sortedBy { it.modified }
        4 -> items.sortedByDescending { it.size }
        5 -> items.sortedBy { it.size }
        else -> items
    }

    private fun bindSpaceSwitcher() {
        val ctx = requireContext()
        // The switcher is shown only when more than one storage space exists. Otherwise it stays
        // hidden and has no listener.
        if (SpaceChooser.hasMultiple(ctx)) {
            b.btnSpace.visibility = View.VISIBLE
            b.btnSpace.text = SpaceChooser.activeName(ctx)
            b.btnSpace.setOnClickListener {
                SpaceChooser.show(ctx) { space ->
                    b.btnSpace.text = space.name
                    // A path from the old space may not exist in the new one, so browsing restarts
                    // at the root.
                    currentPath = "/"
                    connectAndLoad()   // ggf. verbinden, dann ab Wurzel laden
                    Toast.makeText(ctx, "Speicher: ${space.name}", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            b.btnSpace.visibility = View.GONE
        }
    }

    // ── Verbinden & Laden ────────────────────────────────────────────────

    private fun connectAndLoad() {
        val sftp = NexusApp.sftp
        if (sftp == null) { showError("Nicht verbunden."); return }

        // Connects on first use, then always loads the root. An open connection reloads
        // currentPath instead.
        if (!sftp.isConnected) {
            setLoading(true)
            lifecycleScope.launch {
                try {
                    sftp.connect()
                    LogService.success("files", "SFTP verbunden")
                    // The first listing after connecting is the root, which also covers calls made
                    // after a space switch.
                    loadDir("/")   // connectAndLoad wird auch nach Speicherwechsel aufgerufen
                } catch (e: Exception) {
                    LogService.error("files", "SFTP Verbindung fehlgeschlagen: ${e.message}")
                    showError("Verbindung fehlgeschlagen:\n${e.message}")
                    // Only the failure path clears the spinner here. On success, loadDir's finally
                    // block does it.
                    setLoading(false)
                }
            }
        } else {
            loadDir(currentPath)
        }
    }

    private fun loadDir(path: String) {
        val sftp = NexusApp.sftp ?: return
        setLoading(true)
        lifecycleScope.launch {
            try {
                // currentPath and fullList change only after the listing arrives, so a failed call
                // keeps the old view and path.
                val items = sftp.list(path)
                fullList = items
                val filtered = applyFilter(items)
                adapter.submitList(filtered)
                currentPath = path
                if (categoryFilter == null) _b?.tvPath?.text = path
                // Up is disabled at the root and in category mode, matching the checks in
                // navigateUp.
                _b?.btnUp?.isEnabled       = (path != "/" && categoryFilter == null)
                _b?.emptyState?.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
                // Leere Wurzel: Warnung mit aktivem Speicher + Nutzer
                if (items.isEmpty() && path == "/") {
                    // An empty root triggers a warning log that includes the active space and the
                    // stored SFTP user name, or "?" if no credentials are stored.
                    val creds = CredentialStore.getSftpCreds(requireContext())
                    val user  = creds?.username ?: "?"
                    val space = SpaceChooser.activeName(requireContext())
                    LogService.warning("files",
                        "Speicher \"" + space + "" + user + "")
                }
            } catch (e: Exception) {
                LogService.error("files", "Laden $path: ${e.message}")
                showError("Fehler: ${e.message}")
            } finally { setLoading(false); _b?.swipeRefresh?.isRefreshing = false }
        }
    }

    // ── Navigation ───────────────────────────────────────────────────────

    private fun onItemClick(item: FileItem) {
        // Only folders open, and only during normal browsing. Clicks on files, and any click in
        // category mode, are ignored.
        if (item.isDirectory && categoryFilter == null) loadDir(item.fullPath)
    }

    /**
     * Both adapter actions lead to a dialog first: the system save picker for download, a
     * confirmation for delete.
     */
    private fun onItemAction(item: FileItem, action: Action) {
        when (action) {
            Action.DOWNLOAD -> startDownload(item)
            Action.DELETE   -> confirmDelete(item)
        }
    }

    private fun navigateUp() {
        if (currentPath == "/" || categoryFilter != null) return
        // Trailing slashes are removed before cutting the last segment, so "/a/b/" becomes "/a"
        // and "/a" becomes "", which ifBlank turns into "/".
        val parent = currentPath.trimEnd('/').substringBeforeLast('/').ifBlank { "/" }
        loadDir(parent)
    }

    // ── Upload ───────────────────────────────────────────────────────────

    private fun pickFile() {
        pickFileLauncher.launch(
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE); type = "*/*"
            }
        )
    }

    private fun uploadFile(uri: Uri) {
        val sftp = NexusApp.sftp ?: return
        val ctx  = requireContext()
        // The name comes from the provider's DISPLAY_NAME column when the query returns a cursor.
        // Otherwise it falls back to the Uri's last segment, then to "upload".
        val name = ctx.contentResolver.query(uri, null, null, null, null)?.use {
            it.getColumnIndex(OpenableColumns.DISPLAY_NAME).let { idx -> it.moveToFirst(); it.getString(idx) }
        } ?: uri.lastPathSegment ?: "upload"
        // The size is 0 when no descriptor is available. It is passed on as the expected size for
        // the transfer.
        val size = ctx.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L
        // Builds the target inside the shown folder without doubling the slash: "/" with "a.txt"
        // gives "/a.txt", and "/docs" gives "/docs/a.txt".
        val remotePath = "${currentPath.trimEnd('/')}/$name"

        setLoading(true)
        b.tvProgress.text   = "Hochladen: $name"
        b.progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                ctx.contentResolver.openInputStream(uri)?.use { stream ->
                    sftp.upload(stream, remotePath, size) { sent, total ->
                        activity?.runOnUiThread {
                            // The progress callback may run off the main thread, so the bar is
                            // updated on the UI thread. A total of 0 skips the update to avoid
                            // dividing by zero. For example, 512 of 2048 bytes gives 25.
                            if (total > 0) _b?.progressBar?.progress = (sent * 100 / total).toInt()
                        }
                    }
                }
                LogService.success("files", "" + name + "" + remotePath)
                Toast.makeText(ctx, "Hochgeladen: $name", Toast.LENGTH_SHORT).show()
                // The reload's finally block clears the spinner on success, and the catch block
                // clears it on failure.
                loadDir(currentPath)
            } catch (e: Exception) {
                LogService.error("files", "Upload $name: ${e.message}")
                showError("Upload fehlgeschlagen:\n${e.message}")
                setLoading(false)
            } finally {
                _b?.progressBar?.visibility = View.GONE
                _b?.tvProgress?.text = ""
            }
        }
    }

    // ── Download ─────────────────────────────────────────────────────────

    private fun startDownload(item: FileItem) {
        // Saved before the picker opens, because the save result only returns a Uri.
        downloadTarget = item
        saveFileLauncher.launch(
            Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE); type = "*/*"
                putExtra(Intent.EXTRA_TITLE, item.name)
            }
        )
    }

    private fun downloadFile(item: FileItem, uri: Uri) {
        val sftp = NexusApp.sftp ?: return
        setLoading(true)
        b.tvProgress.text   = "Herunterladen: ${item.name}"
        b.progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                // The stream is closed by use even when the transfer throws. If no output stream
                // can be opened, no transfer happens and the success log still runs.
                requireContext().contentResolver.openOutputStream(uri)?.use { stream ->
                    sftp.download(item.fullPath, stream, item.size) { recv, total ->
                        activity?.runOnUiThread {
                            // Same percentage as for uploads: received bytes times 100 divided by
                            // the total, skipped when the total is 0.
                            if (total > 0) _b?.progressBar?.progress = (recv * 100 / total).toInt()
                        }
                    }
                }
                LogService.success("files", "" + item.name)
                Toast.makeText(requireContext(), "Heruntergeladen: ${item.name}", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                LogService.error("files", "Download ${item.name}: ${e.message}")
                showError("Download fehlgeschlagen:\n${e.message}")
            } finally {
                // Download does not reload the listing, so the spinner is cleared here whether the
                // transfer succeeded or failed.
                setLoading(false)
                _b?.progressBar?.visibility = View.GONE
                _b?.tvProgress?.text = ""
            }
        }
    }

    // ── Löschen ──────────────────────────────────────────────────────────

    private fun confirmDelete(item: FileItem) {
        // Deletion runs only through the positive button. Cancel just closes the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Löschen bestätigen")
            .setMessage("\"${item.name}\" wirklich löschen?")
            .setPositiveButton("Löschen") { _, _ -> deleteItem(item) }
            .setNegativeButton("Abbrechen", null).show()
    }

    /**
     * On success the reload clears the spinner, and on failure the catch block does.
     */
    private fun deleteItem(item: FileItem) {
        val sftp = NexusApp.sftp ?: return
        setLoading(true)
        lifecycleScope.launch {
            try {
                sftp.delete(item.fullPath)
                LogService.warning("files", "Gelöscht: ${item.fullPath}")
                loadDir(currentPath)
            } catch (e: Exception) {
                LogService.error("files", "Löschen ${item.name}: ${e.message}")
                showError("Löschen fehlgeschlagen:\n${e.message}"); setLoading(false)
            }
        }
    }

    // ── Neuer Ordner ─────────────────────────────────────────────────────

    private fun showNewFolderDialog() {
        val input = TextInputEditText(requireContext()).apply { hint = "Ordnername" }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Neuer Ordner").setView(input)
            .setPositiveButton("Erstellen") { _, _ ->
                val name = input.text.toString().trim()
                // The name is trimmed, and a blank entry creates nothing.
                if (name.isNotEmpty()) createFolder(name)
            }
            .setNegativeButton("Abbrechen", null).show()
    }

    private fun createFolder(name: String) {
        val sftp = NexusApp.sftp ?: return
        // Joined like the upload path. On failure only a toast is shown, with no log entry and no
        // reload.
        val path = "${currentPath.trimEnd('/')}/$name"
        lifecycleScope.launch {
            try { sftp.createDirectory(path); LogService.success("files", "Ordner erstellt: $path"); loadDir(currentPath) }
            catch (e: Exception) { showError("Fehler: ${e.message}") }
        }
    }

    // ── Hilfsmethoden ────────────────────────────────────────────────────

    private fun setLoading(loading: Boolean) { _b?.swipeRefresh?.isRefreshing = loading }
    /**
     * Uses context? so a failure that arrives after the fragment has detached shows nothing
     * instead of throwing.
     */
    private fun showError(msg: String) { context?.let { Toast.makeText(it, msg, Toast.LENGTH_LONG).show() } }

    /**
     * Drops the binding so the destroyed view is not retained. Running coroutines check _b before
     * touching views.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }

    companion object {
        private const val ARG_FILTER = "filter"
        /**
         * Arguments are set only for a non-null filter, which is why onViewCreated reads a missing
         * filter as normal browsing.
         */
        fun newInstance(filter: String? = null) = FilesFragment().apply {
            if (filter != null) arguments = Bundle().apply { putString(ARG_FILTER, filter) }
        }
    }
}
