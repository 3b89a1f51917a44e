/*
 * Holds the current login state in companion fields: login data, token and a logged-in flag, which
 * start as null, empty and false.
 */
package app.core

import com.hy.trading.user.bean.LoginDataBean

class UserSession {

    companion object {
        @JvmStatic
        var loginData: LoginDataBean? = null

        /**
         * 用户token
         */
        @JvmField
        var token: String = ""

        @JvmField
        var loggedIn: Boolean? = false

        @JvmStatic
        val instance = UserSession()
    }
}
