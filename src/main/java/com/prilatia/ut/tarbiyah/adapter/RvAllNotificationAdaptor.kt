/*
 * Fills a RecyclerView with notification rows showing the message and a reformatted timestamp.
 * When a notification has recipients, its row also shows supervisor and teacher counts and a
 * delete button. The delete button and the row container both get the caller's single click
 * listener, tagged with the row position, so the listener must tell them apart by view. Rows with
 * no recipients get a border drawable chosen by read_status instead.
 */
package com.prilatia.ut.tarbiyah.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.GetAllNotificationResponseModel
import java.text.SimpleDateFormat

class RvAllNotificationAdaptor(
    var mContext: Context,
    var mActivity: Activity ,
    var mNotificationList: ArrayList<GetAllNotificationResponseModel.NotificationDetail>,
    var mClickListener : View.OnClickListener)
                : RecyclerView.Adapter<RvAllNotificationAdaptor.NotificationViewHolder>() {

    class NotificationViewHolder(mView : View)
        :RecyclerView.ViewHolder(mView) {


            val llInnerMain = mView.findViewById<LinearLayout>(R.id.llInnerMain)
            val tvNotificationMessage = mView.findViewById<TextView>(R.id.tvNotificationMsg)
            val tvNotificationDateTime = mView.findViewById<TextView>(R.id.tvNotificationDateNTime)
            val tvSuperVisor = mView.findViewById<TextView>(R.id.tvSupervisor)
            val tvTeacher = mView.findViewById<TextView>(R.id.tvTeacher)
            val tvSendToHeader = mView.findViewById<TextView>(R.id.tvSendToHeader)
            val btnDelete = mView.findViewById<Button>(R.id.btnDelete)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val mView = LayoutInflater.from(mContext).inflate(R.layout.row_firebase_notification,parent,false)
        return NotificationViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return mNotificationList.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {

        var obj = mNotificationList.get(position)

        holder.tvNotificationMessage.text = obj.message
        // setDateTime lets ParseException escape, so an added_date that is not in yyyy-MM-dd
        // HH:mm:ss form makes the bind fail.
        holder.tvNotificationDateTime.text = setDateTime(obj.added_date)
        holder.btnDelete.tag = position

        holder.btnDelete.setOnClickListener(mClickListener)

        holder.llInnerMain.tag =position
        holder.llInnerMain.setOnClickListener(mClickListener)

        // When supervisors and teachers are both null or empty, every recipient view is hidden.
        // Otherwise each list shows its own count: two supervisors and no teachers gives
        // "SuperVisor (2)" with the teacher label hidden.
        if(obj.supervisors.isNullOrEmpty() && obj.teachers.isNullOrEmpty()) {

            holder.tvSuperVisor.visibility = View.GONE
            holder.tvTeacher.visibility = View.GONE
            holder.btnDelete.visibility = View.GONE
            holder.tvSendToHeader.visibility=View.GONE

            // Only the exact string "1" counts as read; any other value gets the unread border.
            if(obj.read_status.equals("1"))
                holder.llInnerMain.background = mContext.resources.getDrawable(R.drawable.border)
            else
                holder.llInnerMain.background = mContext.resources.getDrawable(R.drawable.unread_notification_border)

        }else{

            // Visibility is reset in this branch because a recycled holder may still carry the
            // GONE state from a previous row.
            holder.tvSuperVisor.visibility = View.VISIBLE
            holder.tvTeacher.visibility = View.VISIBLE
            holder.btnDelete.visibility = View.VISIBLE
            holder.tvSendToHeader.visibility=View.VISIBLE
            // Clears any read or unread border left behind by a recycled row that had no
            // recipients.
            holder.llInnerMain.background = null

            if (obj.supervisors.isNullOrEmpty()) {
                holder.tvSuperVisor.visibility = View.GONE
            } else {

                holder.tvSuperVisor.visibility = View.VISIBLE
                // The !! cannot throw here, since isNullOrEmpty already returned false for
                // supervisors.
                holder.tvSuperVisor.text = "SuperVisor (" + obj.supervisors!!.size + ")"
            }

            if (obj.teachers.isNullOrEmpty()) {
                holder.tvTeacher.visibility = View.GONE
            } else {
                holder.tvTeacher.visibility = View.VISIBLE
                holder.tvTeacher.text = "Teacher (" + obj.teachers!!.size + ")"
            }
        }

    }


    //Set Date Time
    private fun setDateTime(mDate : String) : String

    {
        // Converts "yyyy-MM-dd HH:mm:ss" text to "dd-MM-yyyy hh:mm aa" in the default locale and
        // time zone. parse throws ParseException when the text does not match.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val newPattern = SimpleDateFormat("dd-MM-yyyy hh:mm aa")

        val mDt = simpleDateFormat.parse(mDate)
        val mDateTime = newPattern.format(mDt)

        return mDateTime

    }

}
