package com.prilatia.ut.tarbiyah.utils.ex_recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A class that wraps a child object {@code C} and provides access to some useful
 * functionality in relation to an {@link ExpandableRecyclerAdapter}
 */
public class ChildViewHolder<C> extends RecyclerView.ViewHolder {

    /**
     * The fields are package-private, so the adapter in this package can assign them.
     */
    C mChild;
    ExpandableRecyclerAdapter mExpandableAdapter;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    public C getChild() {
        return mChild;
    }

    /**
     * Retrieve the parent position in the {@link ExpandableRecyclerAdapter} associated with the contained child
     *
     * @return the adapter position of the parent associated with this child
     */
    public int getParentAdapterPosition () {
        int adapterPosition = this.getAdapterPosition();
        // Both guards make the method return NO_POSITION while the holder is unattached or has no
        // adapter position. An unattached holder has a null adapter, and -1 is never passed on.
        if (mExpandableAdapter != null && adapterPosition != RecyclerView.NO_POSITION) {
            return mExpandableAdapter.getNearestParentPosition(adapterPosition);
        }

        return RecyclerView.NO_POSITION;
    }

    /**
     * Retrieve the child position <i>relative to the reference parent</i> in the {@link ExpandableRecyclerAdapter}
     * associated with the contained child
     *
     * @return the adapter position of the child relative to its parent
     */
    public int getChildAdapterPosition () {
        int adapterPosition = this.getAdapterPosition();
        if (mExpandableAdapter != null && adapterPosition != RecyclerView.NO_POSITION) {
            // This returns the position within the parent's children, not the adapter position.
            return mExpandableAdapter.getChildPosition(adapterPosition);
        }

        return RecyclerView.NO_POSITION;
    }

}
