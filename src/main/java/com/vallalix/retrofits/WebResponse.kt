package com.vallalix.retrofits

import retrofit2.Response

/**
 * Implementers must cast body(); either callback's argument may be null.
 */
interface WebResponse {
    fun onResponseSuccess(result: Response<*>?)
    fun onResponseFailed(error: String?)
}
