/*
 * Bottom sheet for choosing a file-type filter from chips and a sort order from radio buttons that
 * are built at runtime. Apply posts a fragment result under RESULT with KEY_TYPE (a type string or
 * null) and KEY_SORT (an index), then closes the sheet. The result is set on
 * parentFragmentManager, so the listener must be registered for RESULT on the same FragmentManager
 * that was passed to show().
 */
package de.melnonex.nexuscp.cloud.ui.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.FragmentManager
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.databinding.DialogFilterSortBinding

class FilterSortSheet : BottomSheetDialogFragment() {

    companion object {
        const val RESULT = "filter_sort"
        const val KEY_TYPE = "type"
        const val KEY_SORT = "sort"

        fun show(fm: FragmentManager) {
            FilterSortSheet().show(fm, "filter_sort")
        }
    }

    private var _b: DialogFilterSortBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val b get() = _b!!

    /**
     * The position in this list is the KEY_SORT value sent back, e.g. 2 means "Datum (neueste)".
     */
    private val sortOptions = listOf(
        "Name A–Z", "Name Z–A",
        "Datum (neueste)", "Datum (älteste)",
        "Größe (größte)", "Größe (kleinste)"
    )
    /**
     * Not saved to a Bundle, so every new instance preselects index 0.
     */
    private var selectedSort = 0

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = DialogFilterSortBinding.inflate(i, c, false); return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sort-RadioGroup befüllen
        sortOptions.forEachIndexed { idx, label ->
            val rb = RadioButton(requireContext()).apply {
                // A generated id gives each button a distinct id, which the RadioGroup needs to
                // keep only one button checked.
                text = label; id = View.generateViewId()
                setPadding(48, 16, 48, 16)
                textSize = 15f
                isChecked = idx == selectedSort
                // Only the button that becomes checked writes selectedSort; the sibling that gets
                // unchecked is ignored.
                setOnCheckedChangeListener { _, checked -> if (checked) selectedSort = idx }
            }
            b.sortGroup.addView(rb)
        }

        b.btnReset.setOnClickListener {
            selectedSort = 0
            // Checking the first radio button also sets selectedSort to 0 through its listener.
            b.chipAll.isChecked = true
            (b.sortGroup.getChildAt(0) as? RadioButton)?.isChecked = true
        }

        b.btnApply.setOnClickListener {
            // "Alle" hebt den Typfilter auf (null).
            val type = when (b.chipGroupType.checkedChipId) {
                R.id.chip_images -> "images"
                R.id.chip_docs   -> "docs"
                R.id.chip_videos -> "videos"
                R.id.chip_music  -> "music"
                R.id.chip_other  -> "other"
                else             -> null
            }
            // Any chip id not listed above, including the "all" chip, maps to a null type.
            parentFragmentManager.setFragmentResult(RESULT, bundleOf(KEY_TYPE to type, KEY_SORT to selectedSort))
            dismiss()
        }
    }

    /**
     * Drops the binding so the destroyed view tree is not kept alive.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
