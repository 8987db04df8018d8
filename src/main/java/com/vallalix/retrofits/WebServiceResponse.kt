package com.vallalix.retrofits

import retrofit2.Response

/**
 * Hands an HTTP response to the screen: 2xx to onResponseSuccess, anything else to
 * onResponseFailed with the status line's message.
 */
object WebServiceResponse {
    fun handleResponse(response: Response<*>, webResponse: WebResponse) {
        if (response.isSuccessful) webResponse.onResponseSuccess(response)
        else webResponse.onResponseFailed(response.code().toString() + " " + response.message())
    }
}
