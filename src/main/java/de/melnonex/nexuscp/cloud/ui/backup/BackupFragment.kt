/*
 * Starts backups from three system pickers and shows their progress. Each picker result goes
 * straight to BackupManager; this fragment only collects BackupManager.progress while started and
 * renders it. A finished or failed result is shown as a Toast and then consumed. When there is
 * more than one space, a button switches the target, and the target label is refreshed after each
 * switch.
 */
package de.melnonex.nexuscp.cloud.ui.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import de.melnonex.nexuscp.cloud.databinding.FragmentBackupBinding
import de.melnonex.nexuscp.cloud.service.BackupManager
import de.melnonex.nexuscp.cloud.ui.SpaceChooser
import kotlinx.coroutines.launch

/**
 * Backup von Fotos, Dateien und Ordnern nach /Backup im aktiven Speicher.
 */
class BackupFragment : Fragment() {

    private var _b: FragmentBackupBinding? = null
    private val b get() = _b!!

    /**
     * The launchers are registered as fields because the Activity Result API requires registration
     * before the fragment is started. A cancelled pick yields an empty list, which starts nothing.
     */
    private val pickPhotos = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) BackupManager.backupUris(requireContext(), uris, "Fotos", "Fotos")
    }
    private val pickFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) BackupManager.backupUris(requireContext(), uris, "Dateien", "Dateien")
    }
    /**
     * Cancelling the folder picker yields null.
     */
    private val pickFolder = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) BackupManager.backupFolder(requireContext(), uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _b = FragmentBackupBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        showTarget()
        if (SpaceChooser.hasMultiple(ctx)) {
            b.btnSpace.visibility = View.VISIBLE
            // SpaceChooser has already stored the new active space when this callback runs, so
            // showTarget reads the new name.
            b.btnSpace.setOnClickListener { SpaceChooser.show(ctx) { showTarget() } }
        }
        b.cardPhotos.setOnClickListener { pickPhotos.launch(arrayOf("image/*", "video/*")) }
        b.cardFiles.setOnClickListener { pickFiles.launch(arrayOf("*/*")) }
        // null opens the tree picker without a suggested start folder.
        b.cardFolder.setOnClickListener { pickFolder.launch(null) }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each progress value is rendered as it arrives; values sent while stopped are not
                // replayed one by one.
                BackupManager.progress.collect { render(it) }
            }
        }
    }

    private fun showTarget() {
        b.tvTarget.text = "Ziel: ${SpaceChooser.activeName(requireContext())} · /Backup"
    }

    private fun render(p: BackupManager.Progress) {
        // The panel hides as soon as running is false, but the terminal check below still runs, so
        // the result Toast appears even with the panel gone.
        b.progressPanel.visibility = if (p.running) View.VISIBLE else View.GONE
        if (p.running) {
            b.tvBackupState.text = p.stateText
            b.tvBackupCount.text = "${p.done} / ${p.total}"
            b.progressBar.progress = p.filePct
        }
        // Ein Ergebnis wird genau einmal gezeigt.
        val msg = when (val t = p.terminal) {
            is BackupManager.Terminal.Done -> "${t.count} Datei(en) gesichert · ${t.label}"
            is BackupManager.Terminal.Error -> "Backup fehlgeschlagen: ${t.message}"
            // No result yet: return before the Toast and before consuming anything.
            null -> return
        }
        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
        // Consumed right after showing; otherwise the same terminal value would come back on the
        // next emission or after the collector restarts and show the Toast again.
        BackupManager.consumeTerminal()
    }

    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
