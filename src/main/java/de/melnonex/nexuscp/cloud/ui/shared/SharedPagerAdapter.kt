/*
 * Supplies the two pages of SharedFragment's ViewPager2: position 0 shows the with-me list and
 * position 1 shows the by-me list.
 */
package de.melnonex.nexuscp.cloud.ui.shared

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class SharedPagerAdapter(f: Fragment) : FragmentStateAdapter(f) {
    override fun getItemCount() = 2
    override fun createFragment(position: Int) = SharedListFragment.newInstance(position == 0)
}
