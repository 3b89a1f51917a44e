/*
 * Builds the web addresses for the commodity list and shelves pages from a base domain plus a path
 * chosen by screen orientation. The public values pick the preview or production variant from the
 * build's test type. Each is computed once on first read, so later changes to the orientation flag
 * or to the mutable base domains do not reach an address already built. The portal domains are the
 * fallbacks the load timeout check swaps in for the production domain.
 */
package app.config.network

import app.core.AppContext
import com.hy.trading.BuildConfig

object UrlConfig {
    //region 测试地址
    var testUserUrl = "https://account-staging.shop.example"
    val commodityListUrl: String by lazy {
        // Only the exact value "pre" selects preview; any other value gives production.
        if (BuildConfig.uitTestType == "pre") preCommodityListUrl else prodCommodityListUrl
    }

    private val testCommodityListUrl: String by lazy {
        val params =
            if (AppContext.appParam?.isLandscape == true) "/landsdk/pages/index/index?fromWhere=game" else "/pages/h5sdk/commodityList/list?fromWhere=game"
        "$testUserUrl$params"
    }

    val shelvesUrl: String by lazy {
        if (BuildConfig.uitTestType == "pre") preShelvesUrl else prodShelvesUrl
    }

    private val testShelvesUrl: String by lazy {
        val params =
            if (AppContext.appParam?.isLandscape == true) "/landsdk/pages/getBackRole/index" else "/pages/h5sdk/shelves/shelves"
        "$testUserUrl$params"
    }
    //endregion

    //region 预发地址
     private var preUserUrl = "https://account-preview.shop.example"

    private val preCommodityListUrl: String by lazy {
        val params =
            if (AppContext.appParam?.isLandscape == true) "/landsdk/pages/index/index?fromWhere=game" else "/pages/h5sdk/commodityList/list?fromWhere=game"
        "$preUserUrl$params"
    }

    private val preShelvesUrl: String by lazy {
        val params =
            if (AppContext.appParam?.isLandscape == true) "/landsdk/pages/getBackRole/index" else "/pages/h5sdk/shelves/shelves"
        "$preUserUrl$params"
    }
    //endregion

    //region 正式地址 Prod
    var userUrl = "https://account.shop.example"

    private val prodCommodityListUrl: String by lazy {
        val params =
            if (AppContext.appParam?.isLandscape == true) "/landsdk/pages/index/index?fromWhere=game" else "/pages/h5sdk/commodityList/list?fromWhere=game"
        "$userUrl$params"
    }

    private val prodShelvesUrl: String by lazy {
        val params =
            if (AppContext.appParam?.isLandscape == true) "/landsdk/pages/getBackRole/index" else "/pages/h5sdk/shelves/shelves"
        "$userUrl$params"
    }
    //endregion

    val appUrlCn = "https://portal.shop.example"
    val appUrlNet = "https://portal-backup.shop.example"
}
