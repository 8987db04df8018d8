/*
 * Lists IMEI strings in a RecyclerView, with edit and delete buttons on each row that share one
 * caller-supplied click listener. Both buttons in a row carry the same tag, which is the row
 * position. getIMEIArray hands out the same list the adapter reads. After the caller changes that
 * list, it must notify the adapter before the rows show the change.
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

class RvViewIMEIAdaptor (
    var mContext: Context,
    var mActivity: Activity,
    private var iMEIArray: ArrayList<String>, var clickListener: View.OnClickListener
) :
    RecyclerView.Adapter<RvViewIMEIAdaptor.IMEIViewHolder>() {

    /**
     * Returns the backing list itself, so edits to it change what the adapter shows.
     */
    fun getIMEIArray(): ArrayList<String> = iMEIArray

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IMEIViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.row_supervisor_add_imei, parent, false)
        return IMEIViewHolder(view)
    }

    override fun getItemCount(): Int {
        return iMEIArray.size
    }

    override fun onBindViewHolder(holder: IMEIViewHolder, position: Int) {

        // Placeholder strings stand in when there is nothing real to show. Their rows hide both
        // buttons with INVISIBLE, which keeps the row layout.
        if (iMEIArray[position] == "Location Not Selected" ||
            iMEIArray[position] == "No Imei Added.") {
            holder.btnDeleteImei.visibility = View.INVISIBLE
            holder.btnEditImei.visibility = View.INVISIBLE
        }
        else {
            // Reset here because a recycled holder may still be hidden from a placeholder row.
            holder.btnDeleteImei.visibility = View.VISIBLE
            holder.btnEditImei.visibility = View.VISIBLE
        }
        holder.tvImeiNo.text = iMEIArray[position]
        holder.btnEditImei.setTag(position)
        holder.btnDeleteImei.setTag(position)
        holder.btnEditImei.setOnClickListener(clickListener)
        holder.btnDeleteImei.setOnClickListener(clickListener)


    }

    class IMEIViewHolder(var mView: View) :
        RecyclerView.ViewHolder(mView) {

        val tvImeiNo = mView.findViewById(R.id.tvImeiNo) as TextView
        val btnEditImei = mView.findViewById(R.id.btnEdit) as Button
        val btnDeleteImei = mView.findViewById(R.id.btnDelete) as Button

    }
}
