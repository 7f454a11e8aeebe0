package tech.jalvalor.core_sdk.core

/** AdReadyCallback is AoFlagLambda under another name. */
typealias AdReadyCallback = AoFlagLambda
