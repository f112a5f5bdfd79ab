/*
 * Shows FileItem rows in a RecyclerView list. Lists handed to the adapter are compared through
 * DIFF, and each VH fills its binding from one item. Row taps go to onClick, and the download and
 * delete buttons go to onAction with the matching Action.
 */
package de.melnonex.nexuscp.cloud.ui.files

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.melnonex.nexuscp.cloud.databinding.ItemFileBinding
import de.melnonex.nexuscp.cloud.model.FileItem
import java.text.SimpleDateFormat
import java.util.Locale

class FilesAdapter(
    private val onClick: (FileItem) -> Unit,
    private val onAction: (FileItem, Action) -> Unit
) : ListAdapter<FileItem, FilesAdapter.VH>(DIFF) {

    enum class Action { DOWNLOAD, DELETE }

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<FileItem>() {
            // Rows are matched by fullPath, so an item whose other fields change keeps its row and
            // is rebound in place.
            override fun areItemsTheSame(a: FileItem, b: FileItem) = a.fullPath == b.fullPath
            // Uses FileItem's equals; any difference it reports causes the row to be rebound.
            override fun areContentsTheSame(a: FileItem, b: FileItem) = a == b
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class VH(private val b: ItemFileBinding) : RecyclerView.ViewHolder(b.root) {
        /**
         * One formatter per holder, in the device locale: two-digit day, month and year, then
         * 24-hour time.
         */
        private val fmt = SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault())

        fun bind(item: FileItem) {
            b.tvIcon.text = item.icon
            b.tvName.text = item.name
            b.tvSize.text = item.sizeDisplay
            b.tvDate.text = fmt.format(item.modified)
            // Directories hide the download button, while delete stays visible for every item.
            b.btnDownload.visibility = if (item.isDirectory) View.GONE else View.VISIBLE

            // Listeners are set again on every bind, so a recycled holder reports the item it now
            // shows and not an earlier one.
            b.root.setOnClickListener { onClick(item) }
            b.btnDownload.setOnClickListener { onAction(item, Action.DOWNLOAD) }
            b.btnDelete.setOnClickListener { onAction(item, Action.DELETE) }
        }
    }
}
