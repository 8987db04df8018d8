/*
 * Shows each teacher's name and IMEI in a RecyclerView row, with one button per row that reports
 * clicks to a listener supplied by the caller. onBindViewHolder fills the views of a
 * TeacherImeiViewHolder from the list entry at that position. The button's tag carries the row
 * position, so the shared listener can read it and look up the entry in teacherImeiList.
 */
package com.prilatia.ut.tarbiyah.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.GetLocationIMEIDetailResponseModel

class RvTeacherImeiAdaptor (
    var mContext: Context,
    var mActivity: Activity,
    var teacherImeiList: ArrayList<GetLocationIMEIDetailResponseModel.TeacherImeiDetail>
    , var clickListener: View.OnClickListener
) :
    RecyclerView.Adapter<RvTeacherImeiAdaptor.TeacherImeiViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherImeiViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.row_teacher_list_add_imei, parent, false)
        return TeacherImeiViewHolder(view)
    }

    override fun getItemCount(): Int {
        return teacherImeiList.size
    }

    override fun onBindViewHolder(holder: TeacherImeiViewHolder, position: Int) {

        val dataModel = teacherImeiList[position]
        // These two names mark placeholder entries, not real teachers. Their button is hidden with
        // INVISIBLE, so the row keeps its layout space.
        if (dataModel.name == "Location Not Selected." ||
            dataModel.name == "There is no Teacher.") {
            holder.btnView.visibility = View.INVISIBLE
        }
        else {
            // A recycled holder may still be hidden from an earlier placeholder row, so visibility
            // is set back explicitly.
            holder.btnView.visibility = View.VISIBLE
        }
        holder.tvTeacherName.text = dataModel.name
        holder.tvImei.text = dataModel.imei

        // The listener reads this tag to find which row was clicked.
        holder.btnView.setTag(position)
        holder.btnView.setOnClickListener(clickListener)


    }

    class TeacherImeiViewHolder(var mView: View) :
        RecyclerView.ViewHolder(mView) {

        val tvTeacherName = mView.findViewById(R.id.teacherName) as TextView
        val tvImei = mView.findViewById(R.id.tvImei) as TextView
        val btnView = mView.findViewById(R.id.btnView) as Button

    }
}
