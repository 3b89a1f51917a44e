package app.core

import com.hy.trading.user.bean.LoginDataBean

class UserSession {

    companion object {
        @JvmStatic
        var loginData: LoginDataBean? = null

        /**
         * 用户token
         */
        @JvmStatic
        var token: String = ""

        @JvmStatic
        var loggedIn: Boolean? = false

        @JvmStatic
        val instance = UserSession()
    }
}
