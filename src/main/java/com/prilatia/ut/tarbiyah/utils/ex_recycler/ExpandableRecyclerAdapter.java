/*
 * Flattens a list of parents and their children into RecyclerView rows: each parent row is
 * followed by its children while that parent is expanded. Expansion state lives in mExpanded,
 * indexed by parent position; visibleChildCount reads it, and getItemCount and each position
 * lookup walk the parents, adding one row plus that count for each. toggleAt, expandParent and
 * collapseParent flip a flag and report the changed rows to RecyclerView.
 */
package com.prilatia.ut.tarbiyah.utils.ex_recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A two-level list: every parent item is a row, and while a parent is expanded its children are
 * rows right below it. Subclasses create and bind the two kinds of holder; the row positions of
 * the RecyclerView are mapped here to a parent position and a child position.
 */
public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder<P, C>, CVH extends ChildViewHolder<C>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    protected List<P> mParentList;
    /**
     * Holds one flag per parent, sized at construction and seeded from isInitiallyExpanded, so
     * parent positions must stay within the list's size at that time.
     */
    private boolean[] mExpanded;

    public ExpandableRecyclerAdapter(@NonNull List<P> parentList) {
        mParentList = parentList;
        mExpanded = new boolean[parentList.size()];
        for (int i = 0; i < parentList.size(); i++) {
            mExpanded[i] = parentList.get(i).isInitiallyExpanded();
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    /**
     * Decides which create method runs; a subclass that returns other parent view types must
     * change this as well.
     */
    public boolean isParentViewType(int viewType) {
        return viewType == TYPE_PARENT;
    }

    public int getParentViewType(int parentPosition) {
        return TYPE_PARENT;
    }

    public int getChildViewType(int parentPosition, int childPosition) {
        return TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (isParentViewType(viewType)) {
            PVH parentViewHolder = onCreateParentViewHolder(viewGroup, viewType);
            // Each holder gets a link back to this adapter before RecyclerView uses it.
            parentViewHolder.mExpandableAdapter = this;
            return parentViewHolder;
        }
        CVH childViewHolder = onCreateChildViewHolder(viewGroup, viewType);
        childViewHolder.mExpandableAdapter = this;
        return childViewHolder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int flatPosition) {
        int parentPosition = getNearestParentPosition(flatPosition);
        int childPosition = getChildPosition(flatPosition);
        P parent = mParentList.get(parentPosition);
        // NO_POSITION from getChildPosition marks a parent row.
        if (childPosition == RecyclerView.NO_POSITION) {
            onBindParentViewHolder((PVH) holder, parentPosition, parent);
        } else {
            CVH childViewHolder = (CVH) holder;
            C child = parent.getChildList().get(childPosition);
            // mChild is set before the subclass binds, so the holder already holds its item.
            childViewHolder.mChild = child;
            onBindChildViewHolder(childViewHolder, parentPosition, childPosition, child);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mParentList.size(); i++) {
            // Example: A expanded with 2 children, B collapsed, and C expanded with 1 child give 3
            // + 1 + 2 = 6 rows.
            count += 1 + visibleChildCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        int parentPosition = getNearestParentPosition(flatPosition);
        int childPosition = getChildPosition(flatPosition);
        if (childPosition == RecyclerView.NO_POSITION) {
            return getParentViewType(parentPosition);
        }
        return getChildViewType(parentPosition, childPosition);
    }

    /**
     * The parent position of the row at flatPosition, or of the parent above it for a child row.
     */
    public int getNearestParentPosition(int flatPosition) {
        int rowOfParent = 0;
        for (int i = 0; i < mParentList.size(); i++) {
            int rows = 1 + visibleChildCount(i);
            // In that example, for row 5: A covers rows 0 to 2, B covers row 3 and C covers rows 4
            // and 5, so the result is C, at position 2.
            if (flatPosition < rowOfParent + rows) {
                return i;
            }
            rowOfParent += rows;
        }
        // A row past the end gives NO_POSITION.
        return RecyclerView.NO_POSITION;
    }

    /**
     * The position of the child row at flatPosition within its parent's children, or NO_POSITION
     * for a parent row.
     */
    public int getChildPosition(int flatPosition) {
        int rowOfParent = 0;
        for (int i = 0; i < mParentList.size(); i++) {
            int rows = 1 + visibleChildCount(i);
            if (flatPosition < rowOfParent + rows) {
                // Row 5 lies under C, whose parent row is 4, so its child position is 5 - 4 - 1 =
                // 0; row 4 itself gives NO_POSITION.
                return flatPosition == rowOfParent ? RecyclerView.NO_POSITION : flatPosition - rowOfParent - 1;
            }
            rowOfParent += rows;
        }
        return RecyclerView.NO_POSITION;
    }

    public void expandParent(int parentPosition) {
        if (!mExpanded[parentPosition]) {
            // The flag is set first so that visibleChildCount returns the real number of rows to
            // insert; flatPositionOf counts only earlier parents and is not affected.
            mExpanded[parentPosition] = true;
            int row = flatPositionOf(parentPosition);
            // Rebinding the parent row lets it show its new state.
            notifyItemChanged(row);
            notifyItemRangeInserted(row + 1, visibleChildCount(parentPosition));
        }
    }

    public void collapseParent(int parentPosition) {
        if (mExpanded[parentPosition]) {
            // Read before the flag is cleared, since afterwards visibleChildCount gives 0 and no
            // rows would be removed.
            int count = visibleChildCount(parentPosition);
            mExpanded[parentPosition] = false;
            int row = flatPositionOf(parentPosition);
            notifyItemChanged(row);
            notifyItemRangeRemoved(row + 1, count);
        }
    }

    /**
     * Expands or collapses the parent whose row is at flatPosition; a child row does nothing.
     */
    void toggleAt(int flatPosition) {
        if (getChildPosition(flatPosition) != RecyclerView.NO_POSITION) {
            return;
        }
        int parentPosition = getNearestParentPosition(flatPosition);
        if (mExpanded[parentPosition]) {
            collapseParent(parentPosition);
        } else {
            expandParent(parentPosition);
        }
    }

    private int flatPositionOf(int parentPosition) {
        int row = 0;
        for (int i = 0; i < parentPosition; i++) {
            // Sums the rows of all earlier parents; in the example, C starts at row 3 + 1 = 4.
            row += 1 + visibleChildCount(i);
        }
        return row;
    }

    private int visibleChildCount(int parentPosition) {
        if (!mExpanded[parentPosition]) {
            return 0;
        }
        List<C> children = mParentList.get(parentPosition).getChildList();
        // An expanded parent with a null child list shows no child rows.
        return children == null ? 0 : children.size();
    }
}
