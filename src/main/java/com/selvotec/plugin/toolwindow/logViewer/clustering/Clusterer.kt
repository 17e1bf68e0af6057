package com.selvotec.plugin.toolwindow.logViewer.clustering

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent

class Clusterer(
    private val numHashes: Int = 128,
    private val numBands: Int = 32,
    private val similarityThreshold: Double? = null,
) {
    private val minHash = MinHash(numHashes)

    fun groupIntoIssues(
        events: List<LogIssueEvent>,
        onGrouped: (List<LogIssueEvent>) -> LogIssue?,
    ): List<LogIssue> {
        if (events.isEmpty()) return emptyList()

        val tokens = events.map { tokenSets(tokenize(it.message)) }
        val lsh = BandedLSHIndex(numHashes, numBands)
        val signatures = tokens.map { minHash.signature(it) }
        signatures.forEachIndexed { index, signature -> lsh.index(index, signature) }

        // An explicit threshold overrides the one implied by the band layout.
        val threshold = similarityThreshold ?: lsh.similarityThreshold
        val uf = DisjointSet(events.size)
        for (bucket in lsh.buckets()) {
            for (a in bucket.indices) {
                val i = bucket[a]
                for (b in a + 1 until bucket.size) {
                    val j = bucket[b]

                    // A pair can share several bands, so skipping already joined pairs avoids
                    // repeated Jaccard work.
                    if (uf.connected(i, j)) continue
                    if (jaccard(tokens[i], tokens[j]) >= threshold) uf.union(i, j)
                }
            }
        }

        // Every event lands in exactly one group, singletons included; a null from onGrouped drops
        // that group.
        return events.indices
            .groupBy { uf.find(it) }
            .values
            .mapNotNull { indices -> onGrouped(indices.map { events[it] }) }
    }

    // Replaces volatile values (severity prefixes, IPs, dates, UUIDs, numbers) with placeholders,
    // then splits the text into tokens longer than one character.
    fun tokenize(text: String): List<String> {
        val knownTokens = mapOf(
            "SEVERITY" to """\w+\.(?:debug|info|warning|error|critical):""".toRegex(),
            "IP" to """\d{1,3}(\.\d{1,3}){3}(:\d+)?""".toRegex(),
            "DATE" to """\d{4}-\d{2}-\d{2}[t ]\d{2}:\d{2}:\d{2}(\.\d+)?""".toRegex(),
            "UUID" to """[a-f0-9]{8}-[a-f0-9-]{27}""".toRegex(),
            "NUM" to """\b\d+\b""".toRegex(),
        )
        // Replacements run in map insertion order, so IPs and dates become placeholders before NUM
        // can split their digits. Lowercasing first is why the patterns match only lowercase hex
        // and "t".
        val normalized = knownTokens.entries.fold(text.lowercase()) { acc, (replacement, regex) ->
            acc.replace(regex, "<$replacement>")
        }

        // Placeholders such as <num> survive the split because angle brackets are not separators.
        return normalized.split("""[\s,;:=\[\](){}/"]+""".toRegex()).filter { it.length > 1 }
    }

    // Combines the single tokens with bigrams of adjacent tokens,
    // so that word order also contributes to similarity.
    private fun tokenSets(tokens: List<String>): Set<String> {
        // For tokens [a, b, c] this adds a|b and b|c.
        val bigrams = tokens.zipWithNext { a, b -> "$a|$b" }

        return (tokens + bigrams).toSet()
    }

    // LSH generates candidates, but not all candidates reach the matching threshold;
    // we calculate jaccard similarity on the token sets to remove false positive matches
    private fun jaccard(a: Set<String>, b: Set<String>): Double {
        // Two empty token sets count as identical, so messages with no tokens group together.
        if (a.isEmpty() && b.isEmpty()) return 1.0
        val (smaller, larger) = if (a.size <= b.size) a to b else b to a
        val intersection = smaller.count { it in larger }

        return intersection.toDouble() / (a.size + b.size - intersection)
    }
}
