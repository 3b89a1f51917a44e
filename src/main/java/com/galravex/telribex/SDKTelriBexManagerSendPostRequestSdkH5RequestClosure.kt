/*
 * Request whose base URL and path are fixed at construction and returned unchanged by the two
 * overrides.
 */
package com.galravex.telribex

import app.sdk.request.BaseDecryptRequest

class SDKTelriBexManagerSendPostRequestSdkH5RequestClosure(
    private val baseUrl: String,
    private val requestUrl: String
) : BaseDecryptRequest() {
    override fun setBaseUrl(): String {
        return baseUrl
    }

    override fun setUrl(): String {
        return requestUrl
    }
}
