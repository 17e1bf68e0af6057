/*
 * Completes HTTP response header names from a fixed list and removes those reported by the
 * injected duplicate finder, which defaults to ArrayKeysDuplicateFinder. Each remaining name
 * becomes a SimpleLookup with the Laravel icon and caseSensitive set to false. No project data is
 * read, so the suggestions are the same in every project apart from what the finder removes.
 */
package com.selvotec.plugin.misc

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.lorlalin.plugin_pack.linkedListOf
import icons.LaravelIcons
import java.util.LinkedList

class ResponseHeadersCompletion(
    private val duplicateFinder: DuplicateFinder = ArrayKeysDuplicateFinder.INSTANCE
) : StringCompletion {
    /**
     * Removal uses String equality, so a reported content-type leaves Content-Type among the
     * suggestions.
     */
    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet
    ) {
        (headers - duplicateFinder.findDuplicates(target)).forEach {
            set.addElement(SimpleLookup(it, LaravelIcons.laravel, caseSensitive = false))
        }
    }

    /**
     * This is a getter rather than a stored list, so each call to complete builds a fresh
     * LinkedList. Lookups are added in the order written here.
     */
    private val headers: LinkedList<String>
        get() = linkedListOf(
            "Accept-Ranges",
            "Age",
            "Allow",
            "Alternates",
            "Content-Type",
            "Content-Disposition",
            "Content-Encoding",
            "Content-Length",
            "Content-Location",
            "Content-Range",
            "Content-Version",
            "Derived-From",
            "ETag",
            "Expires",
            "Last-Modified",
            "Link",
            "Location",
            "Proxy-Authenticate",
            "Public",
            "Retry-After",
            "Server",
            "Title",
            "Vary",
            "WWW-Authenticate",
            "Access-Control-Allow-Origin",
            "Cache-Control",
            "Connection",
            "Date",
            "MIME-Version",
            "Pragma",
            "Trailer",
            "Transfer-Encoding",
            "Upgrade",
            "Via",
            "Warning",
            "Content-Security-Policy",
            "Refresh",
            "X-Powered-By",
            "X-Request-ID",
            "X-UA-Compatible",
            "X-XSS-Protection",
        )

}
