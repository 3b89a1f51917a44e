/*
 * Standalone hook that takes a raw JSON data string and does not extend BaseCallback.
 */
package com.hy.trading.callback

interface ReceiverDataCallback {

    fun onHandleReceiverData(dataJson: String)
}
