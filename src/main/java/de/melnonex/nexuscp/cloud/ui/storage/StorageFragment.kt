/*
 * Shows the account's storage usage read from CredentialStore as text, a progress bar and a
 * per-category breakdown, and lets the user open the trash screen or an external upgrade page.
 * onViewCreated wires the buttons, then fills the numbers once through loadStorageData.
 */
package de.melnonex.nexuscp.cloud.ui.storage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.databinding.FragmentStorageBinding
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.ui.trash.TrashFragment
import kotlin.math.roundToInt

class StorageFragment : Fragment() {

    private var _b: FragmentStorageBinding? = null
    /**
     * Throws if read outside the view's lifetime, because onDestroyView clears _b.
     */
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _b = FragmentStorageBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.btnBack.setOnClickListener { parentFragmentManager.popBackStack() }
        // Adding the transaction to the back stack lets the trash screen's popBackStack return
        // here.
        b.rowTrash.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, TrashFragment())
                .addToBackStack(null)
                .commit()
        }
        b.btnUpgrade.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_portal))))
        }
        loadStorageData()
    }

    private fun loadStorageData() {
        val ctx = requireContext()
        val totalGb  = CredentialStore.getDiskGb(ctx)
        val usedGb   = CredentialStore.getUsedMb(ctx) / 1024.0
        // A zero quota yields 0 instead of dividing by zero, and coerceIn keeps the value in the
        // progress bar's range. For example, 12800 MB used of 50 GB gives 12.5 GB, which is 25 %.
        val usedPct  = if (totalGb > 0) ((usedGb / totalGb) * 100).roundToInt().coerceIn(0, 100) else 0

        b.tvUsageLabel.text = "%.1f GB / %d GB".format(usedGb, totalGb)
        b.tvUsagePct.text   = "$usedPct% belegt"
        b.progressUsage.progress = usedPct

        // Fixed estimated split of the used space across categories
        val f = "%.1f GB"
        // The four fractions sum to 1.0, so the category sizes add up to the used total.
        b.tvSizeImages.text = f.format(usedGb * 0.51)
        b.tvSizeDocs.text   = f.format(usedGb * 0.24)
        b.tvSizeVideos.text = f.format(usedGb * 0.16)
        b.tvSizeOther.text  = f.format(usedGb * 0.09)
        b.tvTrashSize.text  = "—"
    }

    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
