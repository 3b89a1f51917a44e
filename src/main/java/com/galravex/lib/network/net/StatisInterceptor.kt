/*
 * Retries a failed request once against a backup or reserve host. intercept matches the request
 * host, taken from HttpConstant URLs, in a fixed order. Statistics log requests whose path
 * contains SDKConstant.ALIYUN_LOGSTORE come first. The user, pay, union pay, appraisal, voice and
 * security hosts follow, and only when this file's HOST_TYPE is "product". A request fails when
 * proceed throws or the status is 500 or more; it is then sent once more with the matching backup
 * URL. Requests to other hosts pass straight through.
 */
package com.galravex.lib.network.net

import com.mitenia.HttpUrl
import com.mitenia.Interceptor
import com.mitenia.Request
import com.mitenia.Response
import com.galravex.lib.constant.SDKConstant

import java.io.IOException

// Server environment of this build
private const val HOST_TYPE = "product"

class StatisInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Caps each branch at one retry: after the first increment tryCount < 1 is false, so the
        // loop body runs at most once.
        var tryCount = 0
        // This branch does not check HOST_TYPE, so log requests get the backup retry in every
        // environment. A host equal to statisticsUrl whose path lacks the logstore name falls
        // through to the later branches.
        if (request.httpUrl.host == HttpUrl.toHttpUrl(HttpConstant.statisticsUrl).host && (request.httpUrl.path.contains(
                SDKConstant.ALIYUN_LOGSTORE
            ))
        ) {
            var response = doRequest(chain, request)
            // Example: the primary returns 503, so the request moves to the backup host and is
            // sent again. If that returns 502, the loop still stops and the 502 response is
            // returned.
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val url = HttpUrl.toHttpUrl(HttpConstant.statisticsBackUpUrl)
                // The request's httpUrl is reassigned in place, so the retry sends the same
                // request object. Scheme, host and port come from the backup URL, and the path
                // gets /aliyun in front, for example /a/b becomes /aliyun/a/b.
                request.httpUrl = request.httpUrl.newBuilder()
                    .scheme(url.scheme)
                    .host(url.host)
                    .port(url.port)
                    .path("/aliyun${request.httpUrl.path}")
                    .build()
                response = doRequest(chain, request)
                tryCount++
            }
            // Null here means both attempts threw; their exceptions were only printed, so the
            // caller gets a bare IOException.
            return response ?: throw IOException()
        } else if (checkProduct() && request.httpUrl.host == HttpUrl.toHttpUrl(HttpConstant.baseURL).host) {
            var response = doRequest(chain, request)
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val url = HttpUrl.toHttpUrl(HttpConstant.reserveBaseURL)
                request.httpUrl = request.httpUrl.newBuilder()
                    .scheme(url.scheme)
                    .host(url.host)
                    .port(url.port)
                    .path(request.httpUrl.path)
                    .build()
                response = doRequest(chain, request)
                tryCount++
            }
            return response ?: throw IOException()
        } else if (checkProduct() && request.httpUrl.host == HttpUrl.toHttpUrl(HttpConstant.baseURL_pay).host) {
            var response = doRequest(chain, request)
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val url = HttpUrl.toHttpUrl(HttpConstant.reserveBasePayURL)
                request.httpUrl = request.httpUrl.newBuilder()
                    .scheme(url.scheme)
                    .host(url.host)
                    .port(url.port)
                    .path(request.httpUrl.path)
                    .build()
                response = doRequest(chain, request)
                tryCount++
            }
            return response ?: throw IOException()
        } else if (checkProduct() && request.httpUrl.host == HttpUrl.toHttpUrl(HttpConstant.baseURL_union_pay).host) {
            var response = doRequest(chain, request)
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val url = HttpUrl.toHttpUrl(HttpConstant.reserveBaseUnionPayURL)
                request.httpUrl = request.httpUrl.newBuilder()
                    .scheme(url.scheme)
                    .host(url.host)
                    .port(url.port)
                    .path(request.httpUrl.path)
                    .build()
                response = doRequest(chain, request)
                tryCount++
            }
            return response ?: throw IOException()
        } else if (checkProduct() && request.httpUrl.host == HttpUrl.toHttpUrl(HttpConstant.appraisalUrl).host) {
            var response = doRequest(chain, request)
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val url = HttpUrl.toHttpUrl(HttpConstant.reserveBaseAppraisalURL)
                request.httpUrl = request.httpUrl.newBuilder()
                    .scheme(url.scheme)
                    .host(url.host)
                    .port(url.port)
                    .path(request.httpUrl.path)
                    .build()
                response = doRequest(chain, request)
                tryCount++
            }
            return response ?: throw IOException()
        } else if (checkProduct() && request.httpUrl.host == HttpUrl.toHttpUrl(HttpConstant.voiceUrl).host) {
            var response = doRequest(chain, request)
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val url = HttpUrl.toHttpUrl(HttpConstant.reserveBaseVoiceURL)
                request.httpUrl = request.httpUrl.newBuilder()
                    .scheme(url.scheme)
                    .host(url.host)
                    .port(url.port)
                    .path(request.httpUrl.path)
                    .build()
                response = doRequest(chain, request)
                tryCount++
            }
            return response ?: throw IOException()
        } else if (checkProduct() && request.httpUrl.host == HttpUrl.toHttpUrl(HttpConstant.Ali_SECURITY).host) {
            var response = doRequest(chain, request)
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val url = HttpUrl.toHttpUrl(HttpConstant.reserveBaseSecurityURL)
                request.httpUrl = request.httpUrl.newBuilder()
                    .scheme(url.scheme)
                    .host(url.host)
                    .port(url.port)
                    .path(request.httpUrl.path)
                    .build()
                response = doRequest(chain, request)
                tryCount++
            }
            return response ?: throw IOException()
        } else {
            // Unmatched hosts get no retry, and an exception thrown by proceed reaches the caller.
            return chain.proceed(request)
        }
    }


    /**
     * Reads this file's own HOST_TYPE, not the one in DomainUtil.
     */
    private fun checkProduct(): Boolean {
        return HOST_TYPE == "product"
    }

    /**
     * Any Exception from proceed, IOException included, is printed and turned into null, which the
     * retry loops treat like a server error.
     */
    private fun doRequest(chain: Interceptor.Chain, request: Request): Response? {
        var response: Response? = null
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

}
