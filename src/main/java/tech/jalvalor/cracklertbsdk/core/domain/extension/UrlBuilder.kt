package tech.jalvalor.cracklertbsdk.core.domain.extension

import tech.jalvalor.core_sdk.core.AdUtils.appendQueryParams

/** Builds a request URL from a base URL and its query parameters (AdUtils.appendQueryParams). */
object UrlBuilder {
    fun buildUrl(url: String, queryParams: Map<String, String>?): String = url.appendQueryParams(queryParams)
}
