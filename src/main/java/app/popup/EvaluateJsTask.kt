/*
 * Runnable that hands a string to the popup's page through receiverDataCallback, quoted as a
 * JavaScript literal.
 */
package app.popup

import org.json.JSONObject

class EvaluateJsTask(val popup: JsBridgePopup, val data: String) : Runnable {
    override fun run() {
        popup.webView.evaluateJavascript(
            "javascript:receiverDataCallback(${JSONObject.quote(data)})",
            null
        )
    }
}
