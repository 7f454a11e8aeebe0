package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel

object NetworkFormatter {
    /**
     * Formats a list of [NetworkModel] into a tree string representation or displays
     * 'None' if enabled and the list is null or empty.
     *
     * @param key
     * The [String] representation of the tree root.
     * @param models
     * The networks to list under the tree root.
     * @param showNone
     * Specify whether or not to display 'None' when the list is empty.
     * @return Tree String representation of a list of networks.
     */
    @JvmStatic
    fun formatNetworkList(key: String?, models: List<NetworkModel>?, showNone: Boolean): String {
        // An empty list is handled like null, so it falls through to the 'None' branch or the
        // empty string.
        val list = models?.takeIf { it.isNotEmpty() }
        if (list != null) {
            return StringBuilder().apply {
                append('\n')
                // Each network gets an instance id child. It also gets a pricing value child
                // unless it is NON_TRADITIONAL, and listOfNotNull drops that child when it is
                // skipped.
                TreeNode(
                    key,
                    list.map { model ->
                        TreeNode(
                            "Network name: ${model.name}",
                            listOfNotNull(
                                TreeNode("instance id: ${model.instanceId}", emptyList()),
                                model.pricingValue.takeIf { model.networkType != NetworkType.NON_TRADITIONAL }
                                    ?.toString()?.let { bid -> TreeNode("pricing value: $bid", emptyList()) }
                            )
                        )
                    }
                ).render().let { append(it) }
            }.toString()
        }

        if (showNone) {
            return "\n" + TreeNode(
                key,
                listOf(TreeNode("None", emptyList()))
            ).render()
        }

        // Returned when there are no networks and showNone is false: an empty string with no
        // leading newline.
        return ""
    }
}
