/*
 * Binds organization records to rows of a RecyclerView, showing each one's name and location in
 * the row_student_list layout. The edit and delete icons in every row share one click listener
 * passed in by the caller. Each icon's tag carries the row's position, so that listener can look
 * up the entry in organizationList.
 */
package com.prilatia.ut.tarbiyah.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.GetAllOrganizationResponseModel

class AllOrganizationRvAdaptor(
    var mContext: Context,
    var mActivity: Activity,
    var organizationList: ArrayList<GetAllOrganizationResponseModel.OrganizationData>,
    var clickListener: View.OnClickListener
) : RecyclerView.Adapter<AllOrganizationRvAdaptor.OrganizationViewHolder>() {

    class OrganizationViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val tvOrganizationName = mView.findViewById<TextView>(R.id.tvName)
        val tvOrganizationLocation = mView.findViewById<TextView>(R.id.tvId)
        val imgEdit = mView.findViewById<ImageView>(R.id.imgEdit)
        val imgDelete = mView.findViewById<ImageView>(R.id.imgDelete)
        val rowOrganization = mView.findViewById<RelativeLayout>(R.id.rowStudentNew)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving the actual attaching to the RecyclerView.
        val mView = LayoutInflater.from(mContext).inflate(R.layout.row_student_list,
            parent, false)
        return OrganizationViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return organizationList.size
    }

    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        val list = organizationList[position]

        holder.tvOrganizationName.text = list.org_name
        holder.tvOrganizationLocation.text = list.location

        // Tags are rewritten on each bind because RecyclerView reuses holders, so a reused icon
        // reports the position it now shows.
        holder.imgEdit.tag = position
        holder.imgDelete.tag = position

        holder.imgDelete.setOnClickListener(clickListener)
        holder.imgEdit.setOnClickListener(clickListener)


    }


}
