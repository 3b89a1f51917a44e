/*
 * Targets the SDK login endpoint on the SDK base URL, with responses decrypted by
 * BaseDecryptRequest.
 */
package app.sdk.request

import com.galravex.telribex.util.TelriBexUrlConstant

class SdkLoginRequest : BaseDecryptRequest() {
    override fun setBaseUrl(): String =
        TelriBexUrlConstant.getBaseUrl()

    override fun setUrl(): String =
        "/account/pb/api/sdk/user/S1000/sdkLogin"
}
