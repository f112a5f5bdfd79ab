/*
 * Shows one list of shared files, either those shared with the user or those the user shared,
 * chosen by a boolean argument. newInstance stores the flag in the arguments bundle, onCreate
 * reads it back, and onViewCreated attaches a FilesAdapter and starts loadShared. loadShared
 * fetches the matching list in lifecycleScope, then either submits the files or shows the empty
 * state with a message.
 */
package de.melnonex.nexuscp.cloud.ui.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import de.melnonex.nexuscp.cloud.databinding.FragmentSharedListBinding
import de.melnonex.nexuscp.cloud.service.ApiClient
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.ui.files.FilesAdapter
import kotlinx.coroutines.launch

class SharedListFragment : Fragment() {

    private var _b: FragmentSharedListBinding? = null
    private val b get() = _b!!
    /**
     * Defaults to true when no argument is present, so an instance created without newInstance
     * shows files shared with me.
     */
    private var sharedWithMe = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedWithMe = arguments?.getBoolean("shared_with_me", true) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _b = FragmentSharedListBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both click callbacks do nothing, so the rows here are display only.
        val adapter = FilesAdapter({ }, { _, _ -> })
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter = adapter
        loadShared(adapter)
    }

    private fun loadShared(adapter: FilesAdapter) {
        val ctx   = requireContext()
        val token = CredentialStore.getToken(ctx)
        // The token is read once, on the main thread, before the coroutine starts.
        lifecycleScope.launch {
            try {
                val files = if (sharedWithMe)
                    ApiClient().getSharedWithMe(token)
                else
                    ApiClient().getSharedByMe(token)

                // The request may finish after onDestroyView has cleared the binding; returning
                // here keeps the b getter from throwing.
                if (_b == null) return@launch
                if (files.isEmpty()) {
                    b.emptyState.visibility = View.VISIBLE
                    b.tvEmpty.text = if (sharedWithMe)
                        "Keine Dateien wurden mit Ihnen geteilt."
                    else
                        "Sie haben noch keine Dateien geteilt."
                } else {
                    b.emptyState.visibility = View.GONE
                    adapter.submitList(files)
                }
            } catch (e: Exception) {
                if (_b != null) {
                    b.emptyState.visibility = View.VISIBLE
                    b.tvEmpty.text = "Fehler beim Laden."
                }
            }
        }
    }

    override fun onDestroyView() { super.onDestroyView(); _b = null }

    companion object {
        /**
         * Stores the flag under the key that onCreate reads, so the choice survives when the
         * system recreates the fragment.
         */
        fun newInstance(sharedWithMe: Boolean) = SharedListFragment().apply {
            arguments = Bundle().apply { putBoolean("shared_with_me", sharedWithMe) }
        }
    }
}
