/*
 * Backs a multi-select batch picker. Row 0 is a summary row with no checkbox, and its label lists
 * the chosen batches. Every other row is a checkbox tied to the isSelected flag of a
 * BatchesListModel. The listener set in getView writes the checkbox state back into batchesList
 * and rebuilds row 0's label through getSelectedBatches. It then calls notifyDataSetChanged to
 * redraw. The list is changed in place, so the caller reads the selection from the same list it
 * passed in.
 */
package com.prilatia.ut.tarbiyah.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.BatchesListModel

class SpnSelectMultiBatchesAdaptor (
    var mContext: Context,
    var mActivity: Activity,
    var batchesList: ArrayList<BatchesListModel>
) : BaseAdapter() {
    /**
     * Gives the anonymous listener a reference to this adapter so it can call
     * notifyDataSetChanged; it is set in init.
     */
    lateinit var mAdaptor : SpnSelectMultiBatchesAdaptor
    /**
     * Cleared while the checkbox is set from the model and raised afterwards. The listener only
     * writes isSelected while this flag is true.
     */
    var isCheckByUser = false
    init {
        mAdaptor = this
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = mActivity.layoutInflater
        // A new view is inflated on every call, and convertView is never reused.
        val view = layoutInflater.inflate(R.layout.dialog_select_batch, null)

        val checkBox = view.findViewById<CheckBox>(R.id.checkbox1)
        val tvBatch = view.findViewById<TextView>(R.id.tvBatch)
        checkBox.tag = position

        // Row 0 shows the summary of selected batches and has no checkbox
        if (position == 0) {
            checkBox.visibility = View.GONE
        }
        isCheckByUser = false
        checkBox.isChecked = batchesList[position].isSelected
        tvBatch.text = batchesList[position].batchName

        isCheckByUser = true
        checkBox.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The position comes from the tag set above, and this local shadows getView's
                // parameter.
                val position: Int = buttonView!!.tag as Int

                if (isCheckByUser) {
                    if (isChecked) {
                        batchesList[position].isSelected = true
                    } else {
                        batchesList[position].isSelected = false
                    }
                }

                // With entries [summary, A, B, C] and A and C selected, row 0 reads "A,C". With
                // none selected it falls back to "Select Batches".
                val selectedBatches = getSelectedBatches()
                if (selectedBatches.length == 0) {
                    batchesList[0].batchName = "Select Batches"
                }
                else {
                    batchesList[0].batchName = selectedBatches
                }

                mAdaptor.notifyDataSetChanged()
            }
        })

        return view
    }

    /**
     * Returns the position itself, not a model.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return batchesList.size
    }

    /**
     * Joins the batchName of each selected entry with commas, in list order, and returns an empty
     * string when nothing is selected. Index 0 is scanned too.
     */
    private fun getSelectedBatches(): String {
        val count = batchesList.size
        var batches = ""
        for (i in 0 until count) {
            if (batchesList[i].isSelected) {
                if (batches.length == 0) {
                    batches = batchesList[i].batchName
                }
                else {
                    batches += "," + batchesList[i].batchName
                }
            }
        }
        return batches
    }
}
