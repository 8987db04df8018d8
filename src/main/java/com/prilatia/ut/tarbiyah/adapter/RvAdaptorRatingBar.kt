/*
 * Shows a row of star images in a RecyclerView, one item per entry of starImages, each drawn with
 * the resource id stored there. Clicks on any star go to a single listener supplied by the caller,
 * which identifies the star through the ImageView's tag.
 */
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
 * Each item is one star. starImages holds the drawable resource id shown at each position, such
 * as likeImage or unLikeImage.
 */
class RvAdaptorRatingBar(
    activity: Activity,
    context: Context,
    starImages: ArrayList<Int>?,
    listener: View.OnClickListener
) : RecyclerView.Adapter<RvAdaptorRatingBar.RvRatingBarView>() {

    var activity: Activity = activity
    var context: Context = context
    var starImages: ArrayList<Int>? = starImages
    /**
     * These are the filled and empty star drawables. Binding does not read these fields; it draws
     * whatever id starImages holds at each position.
     */
    var likeImage: Int = R.drawable.icf_star_blue
    var unLikeImage: Int = R.drawable.icf_star_gray
    var listener: View.OnClickListener = listener
    var cClickCount: Int = 0
    lateinit var mAdaptor: RvAdaptorRatingBar

    class RvRatingBarView(mView: View) : RecyclerView.ViewHolder(mView) {

        var imgStar = mView.findViewById<ImageView>(R.id.imgStar)
        var llMain = mView.findViewById<LinearLayout>(R.id.llMain)

    }

    init {

        // Assigning mAdaptor here sets the lateinit field during construction, so reading it never
        // throws.
        mAdaptor = this

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvRatingBarView {
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_custom_ratingbar, parent, false)

        return RvRatingBarView(view)
    }

    override fun getItemCount(): Int {

        // starImages must be non-null once the adapter is attached, or !! throws here and in
        // binding.
        return starImages!!.size
    }

    override fun onBindViewHolder(holder: RvRatingBarView, position: Int) {
        // The tag holds the star's position, for example 3 for the fourth star, for the shared
        // listener to read.
        holder.imgStar.tag = position
        holder.imgStar.setImageResource(starImages!![position])

        holder.imgStar.setOnClickListener(listener)

    }


}
