/*
 * Receives progress counts; BaseActivity sets it as RetrofitService.progressListener.
 */
package com.prilatia.ut.tarbiyah.retrofits

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
