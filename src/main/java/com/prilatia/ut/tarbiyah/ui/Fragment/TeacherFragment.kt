/*
 * Lists the teacher IMEI entries of a location through RvTeacherImeiAdaptor and opens
 * TeacherAddImeiNo for the entry whose view button is pressed. It starts with one placeholder
 * entry, and a caller replaces the list through refreshData. The fragment is handed to each new
 * adapter as its click listener, so onClick receives the button with its row position as an Int
 * tag.
 */
package com.prilatia.ut.tarbiyah.ui.Fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RvTeacherImeiAdaptor
import com.prilatia.ut.tarbiyah.model.GetLocationIMEIDetailResponseModel
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.TeacherAddImeiNo
import com.prilatia.ut.tarbiyah.utils.QuendelTransition

import java.util.ArrayList

class TeacherFragment() : Fragment(),View.OnClickListener {
    lateinit var mContext:Context
    lateinit var mActivity:Activity

    // The system restores the fragment through the constructor without arguments.
    constructor(context: Context, activity: Activity) : this() {
        mContext = context
        mActivity = activity
    }
    lateinit var mTeacherAdaptor: RvTeacherImeiAdaptor
    /**
     * Only defers to the base class; it adds no handling of visibility.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_teacher, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set from the host activity because the no-argument constructor leaves mContext unset.
        mContext = activity!!
        // A placeholder entry with an empty imei and id stands in until a location's data is
        // passed to refreshData.
        val emptyArray = ArrayList<GetLocationIMEIDetailResponseModel.TeacherImeiDetail>()
        val teacherDetail = GetLocationIMEIDetailResponseModel.TeacherImeiDetail()
        teacherDetail.imei = ""
        teacherDetail.name = "Location Not Selected."
        teacherDetail.id = ""
        emptyArray.add(teacherDetail)
        refreshData(emptyArray)
    }



    /**
     * Replaces the adapter rather than updating it, so later clicks index into the newest list;
     * requireView throws if this is called before the view exists.
     */
    fun refreshData(teacherImeiData : ArrayList<GetLocationIMEIDetailResponseModel.TeacherImeiDetail>) {
        mTeacherAdaptor = RvTeacherImeiAdaptor(requireContext(), requireActivity(), teacherImeiData, this)
        requireView().findViewById<RecyclerView>(R.id.rvTeacherList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvTeacherList).adapter = mTeacherAdaptor
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnView -> {
                val position = v.tag as Int
                // The position tag indexes the current adapter's teacherImeiList, so it must come
                // from the adapter in use.
                val teacherData = mTeacherAdaptor.teacherImeiList[position]
                val intent = Intent(requireContext(), TeacherAddImeiNo::class.java)
                // The selected entry is passed whole, as a Serializable TeacherImeiDetail.
                intent.putExtra("teacherData", teacherData)
                startActivity(intent)
                // Applied right after startActivity so the custom enter animation replaces the
                // default one.
                QuendelTransition.overridePendingTransitionEnter(requireActivity())
            }
        }
    }

}
