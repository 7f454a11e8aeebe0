package com.fyber.fairbid

/**
 * Node in a tree-like data structure.
 */
data class TreeNode(private val node: String, private val children: List<TreeNode>) {

    /**
     * Children are drawn recursively and their blank lines dropped. For example, "a" with children
     * "b" and "c" renders as "a", "├── b", "└── c" on three lines.
     */
    fun render(): String = buildString {
        append(node)
        for ((index, child) in children.withIndex()) {
            val hasMore = index != children.lastIndex
            child.render().lineSequence().filter { if (hasMore) it.isNotBlank() else it.isNotBlank() }
                .forEachIndexed { lineIndex, line ->
                    // The first line of a child gets the branch connector, the following lines the continuation indent.
                    val start = if (lineIndex == 0) {
                        if (hasMore) "├── " else "└── "
                    } else {
                        if (hasMore) "│   " else "    "
                    }

                    appendLine().append(line.prependIndent(start))
                }
        }
    }

}
