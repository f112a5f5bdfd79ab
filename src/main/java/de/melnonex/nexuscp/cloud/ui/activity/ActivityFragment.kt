/*
 * Shows LogService's log as a live list. While the view is at least STARTED, each list that
 * LogService.entries emits is reversed and handed to a private adapter, which rebinds every row.
 * The clear button only calls LogService.clear(); the list empties when that change comes back
 * through the same flow, not by touching the adapter directly.
 */
package de.melnonex.nexuscp.cloud.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.databinding.FragmentActivityBinding
import de.melnonex.nexuscp.cloud.model.LogEntry
import de.melnonex.nexuscp.cloud.model.LogLevel
import de.melnonex.nexuscp.cloud.service.LogService
import kotlinx.coroutines.launch

/**
 * Aktivitätsprotokoll: die Einträge von LogService, neueste zuerst.
 */
class ActivityFragment : Fragment() {

    private var _b: FragmentActivityBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val b get() = _b!!
    private val adapter = LogAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _b = FragmentActivityBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter = adapter
        b.btnClear.setOnClickListener { LogService.clear() }
        // The view lifecycle scope ties collection to the view, so the collector is cancelled with
        // it and never writes into a dead binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and starts again on return, so rows are refreshed
            // from a fresh collection rather than from updates missed while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // asReversed gives a reversed view without copying, so the last entry of
                // LogService's list becomes row 0 at the top.
                LogService.entries.collect { adapter.submit(it.asReversed()) }
            }
        }
    }

    /**
     * Drops the binding so the fragment keeps no views after they are destroyed; the adapter field
     * survives and keeps its last list.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }

    private class LogAdapter : RecyclerView.Adapter<LogAdapter.Holder>() {
        private var items: List<LogEntry> = emptyList()

        class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val time: TextView = v.findViewById(R.id.tv_time)
            val tag: TextView = v.findViewById(R.id.tv_tag)
            val message: TextView = v.findViewById(R.id.tv_message)
        }

        /**
         * No diffing: every submit rebinds all rows, which is simple but redraws the whole list
         * for each new entry.
         */
        fun submit(list: List<LogEntry>) { items = list; notifyDataSetChanged() }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_log, parent, false))

        override fun onBindViewHolder(h: Holder, position: Int) {
            val e = items[position]
            h.time.text = e.time
            h.tag.text = e.tag
            h.message.text = e.message
            // The when is an expression over LogLevel and must cover every value, so a new level
            // fails to compile until it gets a colour here.
            h.tag.setTextColor(ContextCompat.getColor(h.itemView.context, when (e.level) {
                LogLevel.INFO    -> R.color.info
                LogLevel.SUCCESS -> R.color.success
                LogLevel.WARNING -> R.color.warning
                LogLevel.ERROR   -> R.color.danger
            }))
        }
    }
}
