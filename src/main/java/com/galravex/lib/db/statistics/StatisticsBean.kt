/*
 * Holds the info text of one log_statis row, as built by StatisticsSql.query.
 */
package com.galravex.lib.db.statistics

import java.io.Serializable

class StatisticsBean(var info: String?) : Serializable
