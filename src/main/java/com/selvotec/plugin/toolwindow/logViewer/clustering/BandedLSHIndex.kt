package com.selvotec.plugin.toolwindow.logViewer.clustering

import kotlin.collections.HashMap
import kotlin.math.pow

// Shards the signature matrix into bands and hashes each band to form buckets.
// Buckets hold event indices whose signatures collide in that band.
internal class BandedLSHIndex(numHashes: Int, private val numBands: Int) {
    /**
     * With the defaults, 128 hashes over 32 bands give 4 rows per band, and the threshold is
     * (1/32)^(1/4) ≈ 0.42. Hashes past numBands * rowsPerBand are not indexed.
     */
    private val rowsPerBand = numHashes / numBands

    // Approximate Jaccard similarity threshold implied by b bands of r rows: (1/b)^(1/r)
    val similarityThreshold = (1.0 / numBands).pow(1.0 / rowsPerBand)

    private val bands = Array(numBands) { HashMap<Int, MutableList<Int>>() }

    fun index(itemId: Int, signature: IntArray) {
        for (b in 0 until numBands) {
            val bandSlice = signature.slice(b * rowsPerBand until (b + 1) * rowsPerBand)
            // Equal slices always share a bucket; unequal slices may also collide.
            val bandHash = bandSlice.hashCode()

            bands[b].getOrPut(bandHash) { mutableListOf() }.add(itemId)
        }
    }

    // Surfaces only buckets containing 2+ events.
    // Singletons indicate no similarity and are correctly ignored.
    fun buckets(): Sequence<List<Int>> = bands.asSequence()
        .flatMap { it.values }
        .filter { it.size >= 2 }
}
