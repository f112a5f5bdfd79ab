/*
 * Binds password-vault entries into list rows and forwards row taps and the two copy buttons to
 * callbacks supplied by the owner. ListAdapter diffs each submitted list with DIFF, so rows are
 * matched by id and rebound only when an entry no longer equals its previous version.
 */
package de.melnonex.nexuscp.cloud.ui.vault

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.melnonex.nexuscp.cloud.databinding.ItemVaultBinding
import de.melnonex.nexuscp.cloud.model.VaultEntry

class VaultAdapter(
    private val onClick:     (VaultEntry) -> Unit,
    private val onCopyUser:  (VaultEntry) -> Unit,
    private val onCopyPass:  (VaultEntry) -> Unit
) : ListAdapter<VaultEntry, VaultAdapter.VH>(DIFF) {

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<VaultEntry>() {
            override fun areItemsTheSame(a: VaultEntry, b: VaultEntry) = a.id == b.id
            override fun areContentsTheSame(a: VaultEntry, b: VaultEntry) = a == b
        }
    }

    inner class VH(private val b: ItemVaultBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: VaultEntry) {
            // Blank titles and usernames get placeholders, so a row never shows empty text.
            b.tvTitle.text    = item.title.ifBlank { "(ohne Titel)" }
            b.tvUsername.text = item.username.ifBlank { "—" }
            b.root.setOnClickListener   { onClick(item) }
            b.btnCopyUser.setOnClickListener { onCopyUser(item) }
            b.btnCopyPass.setOnClickListener { onCopyPass(item) }
            // The enabled state is set on every bind because recycled holders would otherwise keep
            // the previous entry's state. A copy button stays disabled when there is nothing to
            // copy.
            b.btnCopyUser.isEnabled = item.username.isNotBlank()
            b.btnCopyPass.isEnabled = item.password.isNotBlank()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemVaultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(getItem(position))
}
