package tech.jalvalor.core_sdk.core

/** TargetData is BidInfo under another name: the in-house bid an impression is recorded with. */
typealias TargetData = BidInfo
