package com.vallalix.retrofits

import retrofit2.Response

/**
 * Implementers must cast body().
 */
interface WebResponse {
    fun onResponseSuccess(result: Response<*>)
    fun onResponseFailed(error: String)
}
