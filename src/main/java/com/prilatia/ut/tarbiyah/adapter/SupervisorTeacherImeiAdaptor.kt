package com.prilatia.ut.tarbiyah.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages the supervisor and teacher IMEI fragments; page titles come from the custom tab views.
 */
class SupervisorTeacherImeiAdaptor(
    fragmentManager: FragmentManager,
    var fragmentList: ArrayList<Fragment>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
