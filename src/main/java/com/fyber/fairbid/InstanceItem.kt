/*
 * Immutable row holding one instance's network display data, prices and request status.
 */
package com.fyber.fairbid

data class InstanceItem(
    val id: String,
    val networkName: String,
    val networkIcon: Int,
    val price: Double,
    val manualECpm: Double,
    val autoECpm: Double,
    val requestStatus: InstanceStatus,
    val instanceType: InstanceType
)
