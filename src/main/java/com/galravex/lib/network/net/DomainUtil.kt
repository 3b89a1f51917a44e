/*
 * Fills the mutable URL fields of HttpConstant with one of two host sets. domainConfig chooses the
 * set from HttpConstant.SDK_DOMAIN. Each set first writes the reserve URLs, which
 * StatisInterceptor uses as retry targets when a primary host fails. It then writes the primary
 * URLs for the branch that the constant HOST_TYPE selects. The fields are global state, so
 * domainConfig has to run before any request reads HttpConstant, and a later call overwrites every
 * field that the chosen set writes.
 */
package com.galravex.lib.network.net

/**
 * HOST_TYPE here is private; StatisInterceptor declares its own HOST_TYPE, and the two must be
 * changed together for the chosen hosts and the retry routing to match.
 */
object DomainUtil {
    // Server environment of this build: "check", "pre" or "product"
    private const val HOST_TYPE = "product"

    /**
     * SDK_DOMAIN is compared as a string: "1" selects the second set, and "0" or anything else,
     * for example "2" or "", gives the first set.
     */
    fun domainConfig() {
        when (HttpConstant.SDK_DOMAIN) {
            "0" -> {
                initialDomain()
            }
            "1" -> {
                xianXiaDomain()
            }
            else -> {
                initialDomain()
            }
        }
    }

    /**
     * First host set: writes six reserve URLs, the security URL and ten primary URLs. It never
     * writes the four privacy page fields, so they keep whatever value HttpConstant already held.
     */
    private fun initialDomain() {
        HttpConstant.reserveBaseURL = "https://user-sdkv2.reserve-one.example"
        HttpConstant.reserveBasePayURL = "https://pay-sdkv2.reserve-one.example"
        HttpConstant.reserveBaseAppraisalURL = "https://api.reserve-one.example"
        HttpConstant.reserveBaseVoiceURL = "https://voice.reserve-one.example"
        HttpConstant.reserveBaseUnionPayURL = "https://pay-sdkv2.reserve-one.example"
        HttpConstant.reserveBaseSecurityURL = "https://fzb.reserve-one.example"
        // Ali_SECURITY is the primary host that StatisInterceptor pairs with
        // reserveBaseSecurityURL, and it has the same value in both host sets.
        HttpConstant.Ali_SECURITY = "https://fzb.main-one.example"
        // HOST_TYPE is the constant "product", which matches neither "check" nor "pre", so only
        // the else branch runs unless the constant is edited.
        when (HOST_TYPE) {
            "check" -> {
                // The main and backup statistics URLs name the same host, so the log retry in
                // StatisInterceptor goes to the same host with /aliyun put before the path.
                HttpConstant.statisticsUrl = "https://track-test.sdk-one.example"
                HttpConstant.statisticsBackUpUrl = "https://track-test.sdk-one.example"
                HttpConstant.appraisalUrl = "https://api-test.sdk-one.example"
                HttpConstant.baseURL = "https://user-sdkv2-test.test-one.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-test.test-one.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-test.test-two.example"
                HttpConstant.voiceUrl = "https://voice-test.sdk-one.example"
                HttpConstant.baseURL_push = "https://push-test.sdk-one.example"
                HttpConstant.baseURL_tripartite = "https://ad-test.sdk-one.example"
                HttpConstant.baseURL_prom = "https://prom-sdkv2-test.promo-test.example"
            }
            "pre" -> {
                HttpConstant.statisticsUrl = "https://log-pre.sdk-one.example"
                HttpConstant.statisticsBackUpUrl = "https://log-pre.sdk-one.example"
                HttpConstant.appraisalUrl = "https://api-pre.sdk-one.example"
                HttpConstant.baseURL = "https://user-sdkv2-pre.main-one.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-pre.main-one.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-pre.main-one.example"
                // The pre branch sets the voice and prom URLs to empty strings, unlike check and
                // product.
                HttpConstant.voiceUrl = ""
                HttpConstant.baseURL_push = "https://push-pre.sdk-one.example"
                HttpConstant.baseURL_tripartite = "https://ad-pre.sdk-one.example"
                HttpConstant.baseURL_prom = ""
            }
            else -> {
                // These ten primary URLs are the ones StatisInterceptor compares request hosts
                // against.
                HttpConstant.statisticsUrl = "https://log.sdk-one.example"
                HttpConstant.statisticsBackUpUrl = "https://log.sdk-one.example"
                HttpConstant.appraisalUrl = "https://api.sdk-one.example"
                HttpConstant.baseURL = "https://user-sdkv2.main-one.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2.main-one.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2.test-two.example"
                HttpConstant.voiceUrl = "https://voice.sdk-one.example"
                HttpConstant.baseURL_push = "https://push.sdk-one.example"
                HttpConstant.baseURL_tripartite = "https://ad.sdk-one.example"
                HttpConstant.baseURL_prom = "https://prom-sdkv2.promo-one.example"
            }
        }

    }

    /**
     * Second host set, chosen when SDK_DOMAIN is "1". Unlike initialDomain it also sets the four
     * privacy page URLs. A later switch back to the first set leaves those values in place.
     */
    private fun xianXiaDomain() {
        HttpConstant.user_privacy="https://privacy.data-two.example/Privacy.html?game_id=12"
        HttpConstant.user_resign_privacy="https://privacy.data-two.example/register.html?game_id=12"
        HttpConstant.children_privacy="https://privacy.data-two.example/children.html?game_id=12"
        HttpConstant.third_list_privacy="https://privacy.data-two.example/tripartite.html?game_id=12"
        HttpConstant.reserveBaseURL = "https://user-sdkv2.reserve-two.example"
        HttpConstant.reserveBasePayURL = "https://pay-sdkv2.reserve-two.example"
        HttpConstant.reserveBaseAppraisalURL = "https://api.reserve-two.example"
        // The voice and security reserve URLs are the same as in the first set; the other reserve
        // URLs use the second reserve host.
        HttpConstant.reserveBaseVoiceURL = "https://voice.reserve-one.example"
        HttpConstant.reserveBaseUnionPayURL = "https://pay-sdkv2.reserve-two.example"
        HttpConstant.reserveBaseSecurityURL = "https://fzb.reserve-one.example"
        HttpConstant.Ali_SECURITY = "https://fzb.main-one.example"
        // The same HOST_TYPE constant as in initialDomain, so again only the else branch applies.
        when (HOST_TYPE) {
            "check" -> {
                // All three branches of this set point the statistics URLs at one host, so
                // HOST_TYPE does not change where log requests go.
                HttpConstant.statisticsUrl = "https://log.main-two.example"
                HttpConstant.statisticsBackUpUrl = "https://log.main-two.example"
                HttpConstant.appraisalUrl = "https://api-test1.sdk-one.example"
                HttpConstant.baseURL = "https://user-sdkv2-test1.test-one.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-test1.test-one.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-test1.test-two.example"
                HttpConstant.voiceUrl = "https://voice-test1.sdk-one.example"
                HttpConstant.baseURL_push = "https://push-test.sdk-one.example"
                HttpConstant.baseURL_tripartite = "https://ad-test.data-two.example"
                HttpConstant.baseURL_prom = ""
            }
            "pre" -> {
                HttpConstant.statisticsUrl = "https://log.main-two.example"
                HttpConstant.statisticsBackUpUrl = "https://log.main-two.example"
                HttpConstant.appraisalUrl = "https://api-pre.sdk-one.example"
                // The user and pay hosts in pre are the same as in the first set's pre branch;
                // only the tripartite host differs.
                HttpConstant.baseURL = "https://user-sdkv2-pre.main-one.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-pre.main-one.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-pre.main-one.example"
                HttpConstant.voiceUrl = ""
                HttpConstant.baseURL_push = "https://push-pre.sdk-one.example"
                HttpConstant.baseURL_tripartite = "https://ad-pre.data-two.example"
                HttpConstant.baseURL_prom = ""
            }
            else -> {
                HttpConstant.statisticsUrl = "https://log.main-two.example"
                HttpConstant.statisticsBackUpUrl = "https://log.main-two.example"
                HttpConstant.appraisalUrl = "https://api.main-two.example"
                // Production user, pay and appraisal requests go to the second main host, while
                // voice and push stay on the first set's hosts.
                HttpConstant.baseURL = "https://user-sdkv2.main-two.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2.main-two.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2.main-two.example"
                HttpConstant.voiceUrl = "https://voice.sdk-one.example"
                HttpConstant.baseURL_push = "https://push.sdk-one.example"
                HttpConstant.baseURL_tripartite = "https://ad.data-two.example"
                HttpConstant.baseURL_prom = "https://prom-ze.promo-one.example"
            }
        }
    }
}
