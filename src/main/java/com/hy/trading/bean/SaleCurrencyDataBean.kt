/*
 * Holds one coin type entry for a box_game_id, with its minimum price kept as a string rather than
 * a number.
 */
package com.hy.trading.bean

import net.jalvovia.annotation.FieldAlias

data class SaleCurrencyDataBean(

    @FieldAlias("id")
    var id: Int? = 0,

    @FieldAlias("box_game_id")
    var `box_game_id`: Int? = 0,


    @FieldAlias("coin_type_id")
    var `coin_type_id`: Int? = 0,

    @FieldAlias("coin_type_name")
    var `coin_type_name`: String? = "",

    @FieldAlias("coin_min_price")
    var `coin_min_price`: String? = ""

)
