/*
 * Wraps a single nullable url string that defaults to empty when omitted.
 */
package com.hy.trading.bean

import net.jalvovia.annotation.FieldAlias

data class UrlDataBean(@FieldAlias("url")
                                var url: String? = "")
