package tech.jalvalor.core_sdk.network

/** The result of an ApiClient request: the RTB SDK's DataState. */
typealias DataState<T> = tech.jalvalor.cracklertbsdk.network.DataState<T>
