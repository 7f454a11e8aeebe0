package tech.jalvalor.cracklertbsdk.data

/** The reward a rewarded RTB ad grants is the mediation core's reward (amount and its type). */
typealias CrackleReward = tech.jalvalor.core_sdk.CrackleReward
