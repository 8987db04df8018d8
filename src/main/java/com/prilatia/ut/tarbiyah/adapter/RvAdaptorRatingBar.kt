package com.prilatia.ut.tarbiyah.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R

/**
 * Each item is one star. sSize_ holds the drawable resource id shown at each position, such as
 * likeImage or unLikeImage.
 */
class RvAdaptorRatingBar(
    mActicivity: Activity,
    mContex: Context,
    sSize: ArrayList<Int>?,
    listner: View.OnClickListener
) : RecyclerView.Adapter<RvAdaptorRatingBar.RvRatingBarView>() {

    var mActicivity_: Activity = mActicivity
    var mContex_: Context = mContex
    var sSize_: ArrayList<Int>? = sSize
    var likeImage: Int = R.drawable.icf_star_blue
    var unLikeImage: Int = R.drawable.icf_star_gray
    var lis: View.OnClickListener = listner
    var cClickCount: Int = 0
    lateinit var mAdaptor: RvAdaptorRatingBar

    class RvRatingBarView(mView: View) : RecyclerView.ViewHolder(mView) {

        var imgStar = mView.findViewById<ImageView>(R.id.imgStar)
        var llMain = mView.findViewById<LinearLayout>(R.id.llMain)

    }

    init {

        mAdaptor = this

    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RvAdaptorRatingBar.RvRatingBarView {
        val m_View =
            LayoutInflater.from(mContex_).inflate(R.layout.row_custom_ratingbar, p0, false)

        return RvAdaptorRatingBar.RvRatingBarView(m_View)
    }

    override fun getItemCount(): Int {

        // sSize_ must be non-null once the adapter is attached, or !! throws here and in binding.
        return sSize_!!.size
    }

    override fun onBindViewHolder(p0: RvAdaptorRatingBar.RvRatingBarView, p1: Int) {
        // The shared listener reads this tag to know which star was tapped.
        p0.imgStar.tag = p1
        p0.imgStar.setImageResource(sSize_!![p1])

        p0.imgStar.setOnClickListener(lis)

    }


}
