/*
 * Describes an event report request that is sent to a logstore's shards/lb path on the statistics
 * host.
 */
package com.galravex.statistics.request

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 *  <p>
 *   @desc 事件上报接口
 *  </p>
 */

class StatisticsEventRequest : AbsBaseRequest() {

    override fun setUrl(): String {
        // The logstore segment comes from SDKConstant.ALIYUN_LOGSTORE.
        return "/logstores/${SDKConstant.ALIYUN_LOGSTORE}/shards/lb"
    }

    override fun setBaseUrl(): String {
        return HttpConstant.statisticsUrl
    }
}
