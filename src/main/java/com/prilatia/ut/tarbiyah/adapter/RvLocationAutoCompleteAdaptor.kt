/*
 * Feeds an ArrayAdapter-backed list of locations. Each row shows a location name and a checkbox
 * whose state comes from the item's isSelected. Count and items are read straight from
 * locationList, the same list handed to ArrayAdapter. Checkbox changes go to the caller's
 * listener, which gets the row position from the checkbox tag.
 */
package com.prilatia.ut.tarbiyah.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.prilatia.ut.tarbiyah.R
import daar.ut.tarbiyah.model.GetLocationTeacherListResponseModel

class RvLocationAutoCompleteAdaptor(var mContext : Context,
                                    var mActivity : Activity,
                            var  locationList: ArrayList<GetLocationTeacherListResponseModel.LocationTeacherDetail>,
                                    var resourceLayout : Int,
                                    var checkListener : CompoundButton.OnCheckedChangeListener) :
                                                                ArrayAdapter<GetLocationTeacherListResponseModel.LocationTeacherDetail>(mContext,resourceLayout,locationList){

    /**
     * getView sets this to true before writing a row's text and checked state and back to false
     * afterwards, so it is true only during that window.
     */
    var isFromView = false

    override fun getCount(): Int {
        return locationList.size
    }

    override fun getItem(position: Int):GetLocationTeacherListResponseModel.LocationTeacherDetail {
        return locationList.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView_ = convertView

        // A row is inflated only when no recycled view is offered; otherwise the existing view is
        // refilled.
        if(convertView == null)
        {
            convertView_ = LayoutInflater.from(mContext).inflate(R.layout.row_location_list,parent,false)
        }
        var tvLocation : TextView = convertView_!!.findViewById(R.id.tvLocation)
        var checkBox : CheckBox = convertView_.findViewById(R.id.checkBoxLocation)

        var obj = locationList.get(position)

        isFromView = true;

        tvLocation.text = obj.location
        checkBox.isChecked = obj.isSelected;

        // The tag carries the list position so checkListener can find the matching
        // LocationTeacherDetail.
        checkBox.tag = position

        isFromView = false;

        checkBox.setOnCheckedChangeListener(checkListener)

        return convertView_
    }


}
