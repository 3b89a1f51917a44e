/*
 * Handles the reply to a batch send of events. Success calls StatisticsSql.delete(). Failure only
 * logs and, on code 401, refreshes the STS token, leaving stored rows in place.
 */
package com.galravex.statistics.constant

import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/**
 * 发送事件接口回调
 */
internal class EventsDataCallBack : AbsBaseRequest.CallBack<ResponseBean<*>>() {
    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.e("sendEventsData----onRequestSuccess: ")
        StatisticsSql.delete()
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.e("sendEventsData-----onRequestDefeat: ")
        //如果code=401就刷token
        if (data?.code == 401) {
            StatisConstant.refreshStsToken()
        }
    }
}
