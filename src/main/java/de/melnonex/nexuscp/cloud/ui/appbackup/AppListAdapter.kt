/*
 * Lists installed apps with a checkbox each, diffing rows by package name. Each bind reads the
 * checkbox state from the caller's shared set of package names; a user toggle adds or removes the
 * name in that set first and then calls onToggle with the app and the new state.
 */
package de.melnonex.nexuscp.cloud.ui.appbackup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.model.AppInfo

/**
 * Liste installierter Apps mit Auswahl. [selected] ist die Menge der Activity und wird hier
 * direkt geändert.
 */
class AppListAdapter(
    private val selected: MutableSet<String>,
    private val onToggle: (AppInfo, Boolean) -> Unit,
) : ListAdapter<AppInfo, AppListAdapter.VH>(DIFF) {

    companion object {
        /**
         * Rows count as the same app when the package names match; a changed label, version or
         * size (by AppInfo's equals) rebinds that row instead of moving it.
         */
        val DIFF = object : DiffUtil.ItemCallback<AppInfo>() {
            override fun areItemsTheSame(a: AppInfo, b: AppInfo) = a.packageName == b.packageName
            override fun areContentsTheSame(a: AppInfo, b: AppInfo) = a == b
        }
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        private val ivIcon   = v.findViewById<ImageView>(R.id.ivIcon)
        private val tvLabel  = v.findViewById<TextView>(R.id.tvLabel)
        private val tvMeta   = v.findViewById<TextView>(R.id.tvMeta)
        private val checkbox = v.findViewById<CheckBox>(R.id.checkbox)

        fun bind(item: AppInfo) {
            // getApplicationIcon throws for a package that is no longer installed; the null from
            // getOrNull clears the image, so a recycled row never keeps the previous app's icon.
            ivIcon.setImageDrawable(
                runCatching { itemView.context.packageManager.getApplicationIcon(item.packageName) }.getOrNull()
            )
            tvLabel.text = item.label
            // For example "2.4.1 · 12 MB", with both parts taken as AppInfo supplies them.
            tvMeta.text  = "${item.versionName} · ${item.sizeDisplay}"
            // The listener is cleared first, so setting the recycled row's state fires no toggle.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = item.packageName in selected
            // The set is updated before onToggle runs, so the callback already sees the new
            // selection, e.g. a selection count one higher after checking a row.
            checkbox.setOnCheckedChangeListener { _, on ->
                if (on) selected.add(item.packageName) else selected.remove(item.packageName)
                onToggle(item, on)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(getItem(position))
}
