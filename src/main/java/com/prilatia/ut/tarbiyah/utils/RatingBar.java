/*
 * A horizontal LinearLayout that builds its ten star ImageViews in the constructor and paints them
 * in setStar. Each star's click handler paints up to its own count and then tells the listener, so
 * the listener sees a bar that already shows the new value.
 */
package com.prilatia.ut.tarbiyah.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilatia.ut.tarbiyah.R;

/**
 * A row of ten tappable stars. Tapping the n-th star fills the first n and reports n to the
 * listener; setStar fills stars without reporting.
 */
public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(int ratingCount);
    }

    private static final int STAR_COUNT = 10;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            // Zero width with weight 1 splits the bar's width equally among the ten stars.
            star.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            star.setAdjustViewBounds(true);
            // Copied to a final local so each click handler keeps its own count: the first star
            // gives 1, the tenth gives 10.
            final int count = i + 1;
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(count);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(count);
                    }
                }
            });
            addView(star);
        }
        setStar(0f);
    }

    /**
     * Fills the first round(starCount) stars blue and leaves the rest gray.
     */
    public void setStar(float starCount) {
        // Math.round rounds halves up: 3.5 fills 4 stars and 3.4 fills 3; values above 10 fill all
        // stars and negatives fill none.
        int filled = Math.round(starCount);
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < filled
                    ? R.drawable.icf_star_blue : R.drawable.icf_star_gray);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }
}
