/*
 * Upload requests report a parsed UrlDataBean, alongside BaseCallback's raw success and error
 * hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.UrlDataBean

/**
 *上传回调
 */
interface UploadCallback : BaseCallback {
    fun uploadSuccess(urlDataBean: UrlDataBean)
}
