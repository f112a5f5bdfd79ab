/*
 * Shows the trash screen: a list backed by the files adapter, a back button, a restore action, and
 * an action to empty the trash that first asks for confirmation in a dialog. The view binding is
 * held only while the view exists.
 */
package de.melnonex.nexuscp.cloud.ui.trash

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import de.melnonex.nexuscp.cloud.databinding.FragmentTrashBinding
import de.melnonex.nexuscp.cloud.ui.files.FilesAdapter

class TrashFragment : Fragment() {

    private var _b: FragmentTrashBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView. onDestroyView nulls the backing field, so
     * the fragment keeps no reference to a destroyed view.
     */
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _b = FragmentTrashBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.btnBack.setOnClickListener { parentFragmentManager.popBackStack() }

        val adapter = FilesAdapter({}, { _, _ -> })
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter = adapter
        b.emptyState.visibility = View.VISIBLE

        b.btnRestoreAll.setOnClickListener { }
        b.btnEmptyTrash.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle("Papierkorb leeren")
                .setMessage("Alle Dateien im Papierkorb werden endgültig gelöscht. Fortfahren?")
                .setPositiveButton("Leeren") { _, _ -> }
                .setNegativeButton("Abbrechen", null)
                .show()
        }
    }

    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
