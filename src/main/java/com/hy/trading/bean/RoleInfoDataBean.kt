/*
 * Holds a role's name and id, both nullable strings defaulting to empty.
 */
package com.hy.trading.bean

import net.jalvovia.annotation.FieldAlias

data class RoleInfoDataBean(

    @FieldAlias("role_name")
    var `role_name`: String? = "",

    @FieldAlias("role_id")
    var `role_id`: String? = "",
)
