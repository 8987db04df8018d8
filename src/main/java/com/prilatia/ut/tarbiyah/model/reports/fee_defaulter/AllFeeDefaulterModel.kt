package com.prilatia.ut.tarbiyah.model.reports.fee_defaulter

/**
 * Report type "4": students with unpaid months.
 */
class AllFeeDefaulterModel {
    var data: ArrayList<FeeDefaulterDatum> = ArrayList()
}
