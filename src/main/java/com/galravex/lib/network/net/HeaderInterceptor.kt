/*
 * Adds a changeable set of headers to each request passing through it. addHeader and removeHeader
 * edit a ConcurrentHashMap that intercept reads on every call, so a change applies to later
 * requests. With an empty map the request goes on unchanged.
 */
package com.galravex.lib.network.net

import com.mitenia.Interceptor
import com.mitenia.Request
import com.mitenia.Response

import java.util.concurrent.ConcurrentHashMap

class HeaderInterceptor : Interceptor {
    private val mHeaders: MutableMap<String, String> = ConcurrentHashMap()
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (mHeaders.isEmpty()) return chain.proceed(request)
        val builder = request.newBuilder()
        for ((key, value) in mHeaders) {
            builder.setHeader(key, value)
        }
        request = builder.build()
        return chain.proceed(request)
    }

    fun addHeader(key: String, value: String) {
        mHeaders[key] = value
    }

    fun removeHeader(key: String) {
        mHeaders.remove(key)
    }
}
