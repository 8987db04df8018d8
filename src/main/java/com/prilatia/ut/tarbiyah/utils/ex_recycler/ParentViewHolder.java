package com.prilatia.ut.tarbiyah.utils.ex_recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a parent row. A tap on the row expands or collapses its children in the
 * {@link ExpandableRecyclerAdapter} that bound it.
 */
public class ParentViewHolder<P extends Parent<C>, C> extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Package-private, so the adapter in this package can assign it.
     */
    ExpandableRecyclerAdapter mExpandableAdapter;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int adapterPosition = getAdapterPosition();
        if (mExpandableAdapter != null && adapterPosition != RecyclerView.NO_POSITION) {
            mExpandableAdapter.toggleAt(adapterPosition);
        }
    }
}
