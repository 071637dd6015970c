package jp.talrevan.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter that serves fragments and tab titles from two lists set after construction. Both
 * must be assigned before the pager queries the adapter, and tabTitles needs an entry for each
 * fragment position.
 */
class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    lateinit var fragmentList: List<Fragment>
    lateinit var tabTitles: List<String>

    override fun getCount(): Int {
        return fragmentList.size
    }

    // Returns the fragment to display for that page
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }
}
