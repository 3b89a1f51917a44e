/*
 * Holds sale settings for one box_game_id: the minimum role price as text, inspect days, three
 * service percentages, a per-user buy cap, a del flag and an add_time Long.
 */
package com.hy.trading.bean

import net.jalvovia.annotation.FieldAlias

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class SellConfigDataBean(

    @FieldAlias("id")
    var id: Int? = 0,

    @FieldAlias("box_game_id")
    var `box_game_id`: Int? = 0,


    @FieldAlias("name")
    var `name`: String? = "",


    @FieldAlias("role_min_price")
    var `role_min_price`: String? = "",


    @FieldAlias("inspect_days")
    var `inspect_days`: Int? = 0,

    @FieldAlias("service_percent")
    var `service_percent`: Int? = 0,

    @FieldAlias("gm_service_percent")
    var `gm_service_percent`: Int? = 0,

    @FieldAlias("official_service_percent")
    var `official_service_percent`: Int? = 0,

    @FieldAlias("user_max_buy_count")
    var `user_max_buy_count`: Int? = 0,

    @FieldAlias("del")
    var `del`: Int? = 0,

    @FieldAlias("add_time")
    var `add_time`: Long? = 0,
)
