/*
 * Describes an events report request sent to /v1/events on the statistics host that
 * StatisticsEventRequest also uses.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 *  <p>
 *   @desc 事件上报接口
 *  </p>
 */
class StatisticsEventsRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String = HttpConstant.statisticsUrl


    override fun setUrl(): String = "/v1/events"
}
