package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.placements.Placement

/**
 * Contains all the data associated with a given mediation instance.
 */
data class InstanceMetadata(
        /**
         * The name of the network this instance belongs to.
         */
        val networkName: String,
        /**
         * The instance id, as a string.
         */
        val instanceId: String,
        /**
         * The ad type of this instance.
         */
        val type: Constants.AdType,
        /**
         * The placement where this instance is assigned to.
         */
        val placement: Placement,
        val adUnit: AdUnit,
        /**
         * The numeric id of this instance.
         */
        val id: Int,
        /**
         * Network defined data for this instance, if any.
         */
        val data: Map<*, *>,
        /**
         * Flag indicating whether this instance is a Programmatic instance. If this is false, then
         * that means that this instance is a Mediation instance. If this is true, then the instance
         * is a Programmatic instance.
         */
        val isProgrammatic: Boolean
)
