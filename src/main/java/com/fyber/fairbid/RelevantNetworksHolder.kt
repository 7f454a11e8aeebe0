package com.fyber.fairbid

import java.util.LinkedList

/**
 * Wrapper around the list of relevant networks
 */
class RelevantNetworksHolder(
    val relevantNetworks: LinkedList<*>
)
