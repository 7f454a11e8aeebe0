package tech.jalvalor.cracklertbsdk.core.domain.utils

/** The RTB SDK's Utils is the mediation core's ApiCache: one store of ids and counters. */
internal typealias Utils = tech.jalvalor.core_sdk.core.ApiCache
