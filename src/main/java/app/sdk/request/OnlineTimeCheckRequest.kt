/*
 * Targets the online-time check endpoint on the SDK base URL, with responses decrypted by
 * BaseDecryptRequest.
 */
package app.sdk.request

import com.galravex.telribex.util.TelriBexUrlConstant

class OnlineTimeCheckRequest : BaseDecryptRequest() {
    override fun setBaseUrl(): String =
        TelriBexUrlConstant.getBaseUrl()

    override fun setUrl(): String =
        "/account/df/api/sdk/user/S1000/onlineTimeCheck"
}
