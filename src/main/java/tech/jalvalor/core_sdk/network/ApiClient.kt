package tech.jalvalor.core_sdk.network

/** The SDK's HTTP client: the RTB SDK's ApiClient. */
typealias ApiClient = tech.jalvalor.cracklertbsdk.network.ApiClient
