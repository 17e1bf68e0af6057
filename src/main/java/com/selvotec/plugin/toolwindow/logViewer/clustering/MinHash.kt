package com.selvotec.plugin.toolwindow.logViewer.clustering

import kotlin.random.Random

// MinHash collapses a set of tokens into a fixed size array of integers.
// for each emitted value
//   - take the minimum hash across all tokens.
//   - if two log events share the same minimum for a given hash
//     there is a high chance that they are similar
//   - the fraction of shared minimums approximates their Jaccard similarity
//   - by bucketing signatures we surface likely duplicates without comparing every pair
internal class MinHash(private val numHashes: Int = 128) {
    private val random = Random(SEED)
    /**
     * Values are masked to 31 bits so multiplier * x stays below 2^62 and cannot overflow a Long.
     * Setting the low bit makes every multiplier odd and non-zero.
     */
    private val multipliers = LongArray(numHashes) { (random.nextLong() and 0x7fff_ffffL) or 1L }
    private val offsets = LongArray(numHashes) { random.nextLong() and 0x7fff_ffffL }
    fun signature(tokens: Set<String>): IntArray {
        // An empty token set keeps every slot at Int.MAX_VALUE.
        val signature = IntArray(numHashes) { Int.MAX_VALUE }

        for (token in tokens) {
            // Masking keeps x non-negative, so the remainder lies in 0..PRIME-1 and fits in an
            // Int.
            val x = token.hashCode().toLong() and 0x7fff_ffffL
            for (i in 0 until numHashes) {
                val h = ((multipliers[i] * x + offsets[i]) % PRIME).toInt()

                if (h < signature[i]) {
                    signature[i] = h
                }
            }
        }

        return signature
    }

    companion object {
        // Mersenne prime 2^31 - 1, used as the modulus of the hash functions.
        const val PRIME = 2_147_483_647L

        // Fixed seed so that signatures are deterministic between runs.
        const val SEED = 104_729L
    }
}
