/*
 * Wraps a single nullable Int status that defaults to zero when omitted.
 */
package com.hy.trading.bean

import net.jalvovia.annotation.FieldAlias

data class StatusDataBean(@FieldAlias("status")
            var status: Int? = 0)
