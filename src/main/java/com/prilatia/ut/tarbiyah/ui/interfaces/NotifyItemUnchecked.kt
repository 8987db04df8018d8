/*
 * Callback that receives an item's checked status; SendNotificationActivity implements it and
 * passes itself to its student list adapter.
 */
package com.prilatia.ut.tarbiyah.ui.interfaces

interface NotifyItemUnchecked {
    fun itemCheckedStatus(itemStatus : Boolean)
}
