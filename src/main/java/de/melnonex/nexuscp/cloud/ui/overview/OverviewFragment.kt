/*
 * Shows the account overview screen: the signed-in email with initials and a derived name, a
 * storage quota card, four file-category counters and a short list of recent files. onViewCreated
 * first fills the quota card from values cached in CredentialStore and wires the click handlers.
 * It then calls refreshAll, which launches independent coroutines on lifecycleScope for spaces,
 * quota, recent files and category counts. The binding exists only between onCreateView and
 * onDestroyView, so coroutines that finish later check _binding before touching views.
 * Pull-to-refresh reruns refreshAll, and only refreshQuota clears the refresh spinner.
 */
package de.melnonex.nexuscp.cloud.ui.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import de.melnonex.nexuscp.cloud.MainActivity
import de.melnonex.nexuscp.cloud.NexusApp
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.databinding.FragmentOverviewBinding
import de.melnonex.nexuscp.cloud.model.FileItem
import de.melnonex.nexuscp.cloud.service.ApiClient
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.ui.SpaceChooser
import de.melnonex.nexuscp.cloud.ui.storage.StorageFragment

import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Übersicht-Bildschirm.
 *
 * Zeigt Avatar + Speicherplatz-Kontingent, Quick-Access-Tiles und zuletzt
 * bearbeitete Dateien.
 */
class OverviewFragment : Fragment() {

    private var _binding: FragmentOverviewBinding? = null
    /**
     * Throws if read while _binding is null, so it may only be used while the view exists;
     * asynchronous code tests _binding first.
     */
    private val b get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentOverviewBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()

        // E-Mail / Initialen im Avatar anzeigen.
        val email = CredentialStore.getEmail(ctx)
        // Takes the first two characters of the whole email, not of name parts, so "anna.berg@x"
        // gives "AN"; an empty email gives empty text.
        val initials = email.take(2).uppercase()
        b.tvAvatarInitials.text = initials
        // Uses the local part with dots turned into spaces and only the first character
        // uppercased, so "anna.berg@x" becomes "Anna berg".
        b.tvAccountName.text = email.substringBefore('@').replace(".", " ")
            .replaceFirstChar { it.uppercase() }
        b.tvAccountEmail.text = email

        // Quota-Karte befüllen mit gecachten Werten, danach Live-Abruf.
        val diskGb  = CredentialStore.getDiskGb(ctx)
        val usedMb  = CredentialStore.getUsedMb(ctx)
        // Cached figures appear at once, so the card is not empty while refreshQuota waits for the
        // server.
        updateQuota(usedMb, diskGb)

        // Klick auf Account-Karte öffnet den Workspace-Switcher (bei mehreren Spaces).
        b.cardAccount.setOnClickListener {
            // With a single space the click does nothing. After a choice, the cached figures of
            // the chosen space are shown, then refreshQuota fetches live figures for whatever
            // active space id CredentialStore holds at that moment.
            if (SpaceChooser.hasMultiple(ctx)) {
                SpaceChooser.show(ctx) { space ->
                    b.tvAccountName.text = space.name
                    updateQuota(space.usedMb, space.diskGb)
                    refreshQuota()
                }
            }
        }

        // Klick auf Speicher-Karte öffnet die Speicher-Seite.
        b.cardStorage.setOnClickListener {
            // Goes on the back stack, so Back returns to this overview.
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, StorageFragment())
                .addToBackStack(null)
                .commit()
        }

        // Quick-Access-Tiles navigieren zu Dateien mit vorausgefülltem Filter.
        b.tileImages.setOnClickListener { navigateToFiles("images") }
        b.tileDocs.setOnClickListener   { navigateToFiles("docs") }
        b.tileVideos.setOnClickListener { navigateToFiles("videos") }
        b.tileMusic.setOnClickListener  { navigateToFiles("music") }

        // Upload-FAB geht direkt in den Dateien-Bereich.
        b.fabUpload.setOnClickListener {
            (activity as? MainActivity)?.navigateTo(R.id.nav_files)
        }

        // "Alle"-Link → Dateien-Tab.
        b.btnSeeAll.setOnClickListener {
            (activity as? MainActivity)?.navigateTo(R.id.nav_files)
        }

        // Pull-to-Refresh.
        b.swipeRefresh.setOnRefreshListener { refreshAll() }

        refreshAll()
    }

    // ── Navigate helpers ─────────────────────────────────────────────────────

    private fun navigateToFiles(filter: String) {
        (activity as? MainActivity)?.navigateToFilesWithFilter(filter)
    }

    // ── Server-Refresh ───────────────────────────────────────────────────────

    private fun refreshAll() {
        // The four calls each start their own work, so results can arrive in any order.
        refreshSpaces()
        refreshQuota()
        loadRecentFiles()
        updateQuickAccessCounts()
    }

    private fun refreshSpaces() {
        val ctx  = requireContext()
        val token = CredentialStore.getToken(ctx)
        if (token.isBlank()) return
        lifecycleScope.launch {
            val spaces = ApiClient().getSpaces(token)
            // An empty result is not saved, so the previously stored list of spaces stays.
            if (spaces.isNotEmpty()) CredentialStore.saveSpaces(ctx, spaces)
        }
    }

    private fun refreshQuota() {
        val ctx  = requireContext()
        val token = CredentialStore.getToken(ctx)
        // Without this reset on the early return, a pull-to-refresh spinner would keep spinning.
        if (token.isBlank()) { b.swipeRefresh.isRefreshing = false; return }
        val activeId = CredentialStore.getActiveSpaceId(ctx)
        lifecycleScope.launch {
            val (diskGb, usedMb) = ApiClient().getQuota(token, activeId)
            // A disk size of 0 or less is treated as no usable answer: nothing is saved and the
            // shown figures stay as they are.
            if (diskGb > 0) {
                CredentialStore.saveUsage(ctx, diskGb, usedMb)
                // View kann inzwischen schon zerstört sein.
                if (_binding != null) updateQuota(usedMb, diskGb)
            }
            // Runs whatever the result, through ?. because the view may already be gone.
            _binding?.swipeRefresh?.isRefreshing = false
        }
    }

    private fun updateQuota(usedMb: Int, diskGb: Int) {
        // 1 Dezimale in GB, z. B. "3,2 GB von 7 GB".
        val usedGb = usedMb / 1024.0
        // Example: usedMb 3277 and diskGb 7 give 3277/1024 = 3.2 GB and 3.2/7*100 = 45.7, shown as
        // "46%". A diskGb of 0 yields 0.0 instead of dividing by zero.
        val pctExact = if (diskGb > 0) (usedMb / 1024.0) / diskGb * 100 else 0.0
        val pctLabel = when {
            pctExact <= 0.0 -> "0%"
            // For example, usedMb 5 of 7 GB is about 0.07 % and gets this label instead of "0%".
            pctExact < 0.1  -> "< 0,1%"
            else            -> String.format("%.0f%%", pctExact)
        }
        // Any positive usage gets at least 1 so the bar shows something (0.07 rounds to 0, then
        // becomes 1); values above 100 are clamped.
        val pctBar = if (pctExact > 0.0) pctExact.roundToInt().coerceIn(1, 100) else 0
        b.tvQuotaUsed.text  = String.format("%.1f GB von %d GB", usedGb, diskGb)
        b.tvQuotaPct.text   = pctLabel
        b.progressQuota.progress = pctBar
    }

    private fun updateQuickAccessCounts() {
        // Platzhalter setzen, bevor (ggf. asynchron) gezählt wird.
        b.tvCountImages.text = "Lade …"
        b.tvCountDocs.text   = "Lade …"
        b.tvCountVideos.text = "Lade …"
        b.tvCountMusic.text  = "Lade …"

        // Zählung über die SFTP-Referenz der App. Solange sie fehlt, bleiben die
        // Platzhalter stehen; der naechste Refresh holt die Zahlen nach.
        val sftp = NexusApp.sftp ?: return
        lifecycleScope.launch {
            try {
                // Connects only when needed, reusing an open connection.
                if (!sftp.isConnected) sftp.connect()
                // Only the root directory is listed, so files in subfolders are not counted.
                // Matching ignores case, so "Photo.JPG" counts as an image. txt and md count as
                // documents here but get the generic icon in addRecentFileRow.
                val files = sftp.list("/")
                val images = files.count { it.name.matches(Regex(".*\\.(jpg|jpeg|png|gif|webp|bmp)$",  RegexOption.IGNORE_CASE)) }
                val docs   = files.count { it.name.matches(Regex(".*\\.(pdf|doc|docx|xls|xlsx|txt|md)$", RegexOption.IGNORE_CASE)) }
                val videos = files.count { it.name.matches(Regex(".*\\.(mp4|mkv|avi|mov|webm)$",       RegexOption.IGNORE_CASE)) }
                val music  = files.count { it.name.matches(Regex(".*\\.(mp3|wav|ogg|flac|aac)$",        RegexOption.IGNORE_CASE)) }
                // Checked after the suspension, since the view may have been destroyed meanwhile.
                if (_binding == null) return@launch   // Fragment schon weg
                b.tvCountImages.text = formatCount(images)
                b.tvCountDocs.text   = formatCount(docs)
                b.tvCountVideos.text = formatCount(videos)
                b.tvCountMusic.text  = formatCount(music)
            } catch (e: Exception) {
                // Fehler beim Auflisten — Striche anzeigen, der naechste Refresh holt nach.
                // _binding kann nach dem Dispatcher-Sprung schon null sein (Fragment weg).
                if (_binding == null) return@launch
                // Any exception from connect or list lands here.
                b.tvCountImages.text = "—"
                b.tvCountDocs.text   = "—"
                b.tvCountVideos.text = "—"
                b.tvCountMusic.text  = "—"
            }
        }
    }

    /**
     * Only exactly 1 uses the singular; 0 gives "0 Dateien".
     */
    private fun formatCount(n: Int): String = if (n == 1) "1 Datei" else "$n Dateien"

    private fun loadRecentFiles() {
        val ctx  = requireContext()
        val token = CredentialStore.getToken(ctx)
        if (token.isBlank()) return
        lifecycleScope.launch {
            // Asks for at most 5 recent files.
            val files = ApiClient().getRecentFiles(token, 5)
            if (_binding == null) return@launch
            // Clears the old rows so that repeated refreshes do not stack duplicates.
            b.recentFilesContainer.removeAllViews()
            if (files.isEmpty()) {
                val tv = android.widget.TextView(ctx).apply {
                    text = "Keine Dateien vorhanden."
                    setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.text_mute))
                    textSize = 13f
                    // setPadding takes pixels, so this padding does not scale with screen density.
                    setPadding(48, 36, 48, 36)
                }
                b.recentFilesContainer.addView(tv)
            } else {
                // The last row gets no divider, so dividers appear only between rows.
                files.forEachIndexed { idx, f -> addRecentFileRow(f, idx < files.size - 1) }
            }
        }
    }

    private fun addRecentFileRow(file: FileItem, addDivider: Boolean) {
        val ctx = requireContext()
        // The parent is passed only so the row gets matching layout params; it is attached later
        // with addView.
        val row = LayoutInflater.from(ctx).inflate(R.layout.item_recent_file, b.recentFilesContainer, false)
        row.findViewById<android.widget.TextView>(R.id.tv_name).text = file.name
        row.findViewById<android.widget.TextView>(R.id.tv_meta).text =
            "${file.sizeDisplay} · ${timeAgo(file.modified.time)}"

        // Icon passend zum Dateityp.
        val iconView = row.findViewById<android.widget.ImageView>(R.id.iv_icon)
        // With no dot, substringAfterLast returns the whole name, so "README" becomes "readme" and
        // falls through to ic_file.
        val ext = file.name.substringAfterLast('.').lowercase()
        val iconRes = when (ext) {
            "jpg", "jpeg", "png", "gif", "webp", "bmp" -> R.drawable.ic_image
            "mp4", "mkv", "avi", "mov", "webm"         -> R.drawable.ic_video
            "mp3", "wav", "ogg", "flac", "aac"         -> R.drawable.ic_music
            "pdf", "doc", "docx", "xls", "xlsx"        -> R.drawable.ic_doc
            else -> R.drawable.ic_file
        }
        iconView.setImageResource(iconRes)

        b.recentFilesContainer.addView(row)

        if (addDivider) {
            val div = android.view.View(ctx).apply {
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1
                )
                setBackgroundColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.border))
                // Replaces the 1-pixel-high params with the same params plus a 68-pixel start
                // margin, which indents the divider.
                layoutParams = (layoutParams as android.widget.LinearLayout.LayoutParams).apply { marginStart = 68 }
            }
            b.recentFilesContainer.addView(div)
        }
    }

    private fun timeAgo(epochMs: Long): String {
        // Integer division rounds down: 125 minutes give "vor 2 Std." and 3000 minutes give "vor 2
        // Tagen". A timestamp in the future gives a negative value and shows "gerade eben".
        val diffMin = (System.currentTimeMillis() - epochMs) / 60_000
        return when {
            diffMin < 1    -> "gerade eben"
            diffMin < 60   -> "vor ${diffMin} Min."
            diffMin < 1440 -> "vor ${diffMin / 60} Std."
            else           -> "vor ${diffMin / 1440} Tagen"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, pending coroutines see null and skip their view updates.
        _binding = null
    }
}
