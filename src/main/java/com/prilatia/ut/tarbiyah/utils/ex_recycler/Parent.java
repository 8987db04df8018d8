package com.prilatia.ut.tarbiyah.utils.ex_recycler;

import java.util.List;

/**
 * An item of the top level of an {@link ExpandableRecyclerAdapter}, holding the child items shown
 * under it while it is expanded.
 */
public interface Parent<C> {

    List<C> getChildList();

    boolean isInitiallyExpanded();
}
