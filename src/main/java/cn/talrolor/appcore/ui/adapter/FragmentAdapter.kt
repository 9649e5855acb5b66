/*
 * ViewPager adapter creating each page by reflection from a Fragment class; only the visible page
 * is resumed.
 */
package cn.talrolor.appcore.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * tabs 中每个元素是一个 Fragment 的 Class，每页创建一个实例
 */
class FragmentAdapter(private val tabs: List<Any>, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = tabs.size

    override fun getItem(position: Int): Fragment {
        // Needs a public no-argument constructor; a non-Class element fails the cast.
        return (tabs[position] as Class<*>).newInstance() as Fragment
    }
}
