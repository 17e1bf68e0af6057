/*
 * Collects the macro and mixin calls declared in the project's PHP files and turns them into
 * cached call records for code generation. get takes the list from search, swaps facade classes
 * for the classes they map to, and copies View and ResponseFactory calls onto their contract
 * interfaces. search either converts every file directly or, when package caching is on, first
 * groups files by the vendor package they sit under and then reuses or fills each package's stored
 * call list. PackageNameResolver derives those package keys from paths, and RawPackageCalls holds
 * a group's files until their calls are fetched.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.SpatieCollectionMacrosPackage
import com.selvotec.plugin.packages.models.PackageSupport

class MacroCallsSearch(private val settings: LaravelIdeaSettings) {
    private val fetch = MacroCallsFetch(settings.project)
    private val resolver = PackageNameResolver(settings.vendorPath)

    /**
     * Example: a macro registered on \Illuminate\View\View ends up twice in the result, once for
     * that class and once for \Illuminate\Contracts\View\View.
     */
    fun get(): List<CachedMacroCall> {
        val facades = settings.facades

        val preparedMacroCalls = search().flatMap { rawMacroCall ->
            val facadeClasses = facades.facades[rawMacroCall.classFqn]

            // When the facade map has entries for the class, only the clones are kept and the
            // original call is dropped. One call mapped to two classes becomes two calls.
            return@flatMap facadeClasses?.map { rawMacroCall.cloneWithNewClassFqn(it) }
                ?: listOf(rawMacroCall)
        }

        val addViewMacrosToInterface = preparedMacroCalls
            .filter { it.classFqn == "\\Illuminate\\View\\View" }
            .map { it.cloneWithNewClassFqn("\\Illuminate\\Contracts\\View\\View") }

        val addResponseMacrosToInterface = preparedMacroCalls
            .filter { it.classFqn == "\\Illuminate\\Routing\\ResponseFactory" }
            .map { it.cloneWithNewClassFqn("\\Illuminate\\Contracts\\Routing\\ResponseFactory") }

        return preparedMacroCalls + addViewMacrosToInterface + addResponseMacrosToInterface
    }

    private fun search(): List<CachedMacroCall> {
        val calls = mutableListOf<CachedMacroCall>()
        val psiManager = PsiManager.getInstance(settings.project)

        // With caching off, every search fetches and converts all files again and stores nothing.
        if (!settings.state.cachePackagesInfo) {
            // iterate all macro call files
            CustomMethods.macroCalls.getAllFiles(settings.project).forEach { virtualFile ->
                val phpFile = psiManager.findFile(virtualFile) as? PhpFile ?: return@forEach
                calls.addAll(this.cache(fetch.getMacroCalls(phpFile)))
            }

            // iterate all mixin call files
            CustomMethods.mixinCalls.getAllFiles(settings.project).forEach { virtualFile ->
                val phpFile = psiManager.findFile(virtualFile) as? PhpFile ?: return@forEach
                calls.addAll(this.cache(fetch.getMixinCalls(phpFile)))
            }

            // add calls provided by the collection macros package
            val packageSupport = settings.project.getService(SpatieCollectionMacrosPackage::class.java) as? PackageSupport
            if (packageSupport?.enabled() == true) {
                val collectionSupport = packageSupport as SpatieCollectionMacrosPackage
                calls.addAll(this.cache(collectionSupport.getPackageMacroCalls().getCalls(psiManager)))
            }

            return calls
        }

        // iterate all macro call files
        val rawCalls = mutableMapOf<String, PackageCalls>()
        // Files outside the vendor layout resolve to the empty name, so they all share one group.
        CustomMethods.macroCalls.getAllFiles(settings.project).forEach { virtualFile ->
            val packageCall = getRawCallsForFile(rawCalls, virtualFile)
            packageCall?.macroCallFiles?.add(virtualFile)
        }

        // iterate all mixin call files
        CustomMethods.mixinCalls.getAllFiles(settings.project).forEach { virtualFile ->
            val packageCall = getRawCallsForFile(rawCalls, virtualFile)
            packageCall?.mixinCallFiles?.add(virtualFile)
        }

        // add calls provided by the collection macros package
        val packageSupport = settings.project.getService(SpatieCollectionMacrosPackage::class.java) as? PackageSupport
        if (packageSupport?.enabled() == true) {
            val collectionSupport = packageSupport as SpatieCollectionMacrosPackage
            // The collection package's calls are keyed by the package's own name, so its cache
            // entry is found by that key below.
            rawCalls[collectionSupport.name] = collectionSupport.getPackageMacroCalls()
        }

        // cache package calls
        rawCalls.forEach { (package_name, call) ->
            val packageCache = settings.packages.getPackageCache(package_name)

            // no package cache available: convert the calls without storing them
            if (packageCache == null) {
                // Calls from packages with no cache entry are converted on every search.
                calls.addAll(this.cache(call.getCalls(psiManager)))
                return@forEach
            }

            // A list stored by an earlier search is reused as it is, and no PSI is read for that
            // package.
            if (packageCache.macroCalls != null) {
                calls.addAll(packageCache.macroCalls!!)
                return@forEach
            }

            // Calls are converted once, then stored on the package cache so the next search takes
            // the branch above.
            val cachedCalls = call.getCalls(psiManager).map { it.getCachedCall(settings) }
            packageCache.macroCalls = cachedCalls
            calls.addAll(cachedCalls)
        }

        return calls
    }

    private fun cache(rawCalls: List<RawMacroCall>): List<CachedMacroCall> {
        return rawCalls.map { it.getCachedCall(settings) }
    }

    private fun getRawCallsForFile(
        rawCalls: MutableMap<String, PackageCalls>,
        virtualFile: VirtualFile
    ): RawPackageCalls? {
        val currentFilePackageName = getPackageNameForFile(virtualFile)

        // getOrPut makes one group per package name. The cast returns null for any entry that is
        // not a RawPackageCalls, and the callers then skip the file.
        return rawCalls.getOrPut(currentFilePackageName) {
            RawPackageCalls(fetch)
        } as? RawPackageCalls
    }

    /**
     * Files with no in-project path get the empty package name.
     */
    private fun getPackageNameForFile(virtualFile: VirtualFile): String =
        settings.getInProjectPath(virtualFile)?.let {
            return@let resolver.getPackageName(it)
        } ?: ""

    class PackageNameResolver(vendorPath: String) {
        /**
         * Example: with vendorPath "vendor", the path "vendor/acme/tools/src/A.php" matches and
         * gives "acme/tools". A path with no segment after the two names, or with other characters
         * in them, gives "".
         */
        private val packageNameRegex = Regex("^$vendorPath/([a-zA-Z0-9_\\x80-\\xff\\-]+)/([a-zA-Z0-9_\\x80-\\xff\\-]+)/.*$")

        fun getPackageName(path: String): String {
            val result = packageNameRegex.find(path) ?: return ""
            return "${result.groupValues[1]}/${result.groupValues[2]}"
        }
    }

    private class RawPackageCalls(
        private val fetch: MacroCallsFetch,
        val macroCallFiles: MutableList<VirtualFile> = mutableListOf(),
        val mixinCallFiles: MutableList<VirtualFile> = mutableListOf(),
    ) : PackageCalls {
        /**
         * Calls from macro-call files come before calls from mixin-call files. Files that are not
         * PHP files contribute nothing.
         */
        override fun getCalls(psiManager: PsiManager): List<RawMacroCall> {
            val calls = macroCallFiles.flatMap { virtualFile ->
                (psiManager.findFile(virtualFile) as? PhpFile)
                    // calls of the PHP file, or none if it isn't one
                    ?.let { return@let fetch.getMacroCalls(it) }
                    ?: emptyList()
            }.toMutableList()

            calls.addAll(mixinCallFiles.flatMap { virtualFile ->
                (psiManager.findFile(virtualFile) as? PhpFile)
                    // calls of the PHP file, or none if it isn't one
                    ?.let { return@let fetch.getMixinCalls(it) }
                    ?: emptyList()
            })

            return calls
        }
    }
}
