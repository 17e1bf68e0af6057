/*
 * find and union work through the shared parent array: union links the roots that find returns,
 * and connected compares them. Because find also flattens paths, even connected rewrites parent
 * entries.
 */
package com.selvotec.plugin.toolwindow.logViewer.clustering

// Union-find over the indices 0 until size, with path compression and union by rank.
internal class DisjointSet(size: Int) {
    private val parent = IntArray(size) { it }
    private val rank = IntArray(size)

    fun find(x: Int): Int {
        var root = x
        // With parent [0,0,1,2], find(3) walks 3, 2, 1 to root 0, and the second loop then points
        // 3 and 2 straight at 0.
        while (parent[root] != root) root = parent[root]
        var node = x
        while (parent[node] != root) {
            val next = parent[node]
            parent[node] = root
            node = next
        }
        return root
    }

    fun connected(a: Int, b: Int): Boolean = find(a) == find(b)

    fun union(a: Int, b: Int) {
        val rootA = find(a)
        val rootB = find(b)
        if (rootA == rootB) return
        // rank is consulted only for roots, and a tie puts rootB under rootA and raises rootA's
        // rank.
        when {
            rank[rootA] < rank[rootB] -> parent[rootA] = rootB
            rank[rootA] > rank[rootB] -> parent[rootB] = rootA
            else -> {
                parent[rootB] = rootA
                rank[rootA]++
            }
        }
    }
}
