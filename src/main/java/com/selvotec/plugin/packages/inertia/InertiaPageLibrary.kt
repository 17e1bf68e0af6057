/*
 * Describes one frontend option for Inertia pages: a framework key, the page file extension, a
 * template name, the adapter package to import, and whether TypeScript is used.
 */
package com.selvotec.plugin.packages.inertia

class InertiaPageLibrary(
    val name: String,
    val fileExtension: String,
    val template: String,
    val libraryImportString: String,
    val typescript: Boolean = false,
) {
    companion object {
        const val VUE3 = "vue3"

        const val REACT = "react"

        const val SVELTE = "svelte"

        const val VUE2 = "vue2"

        private const val VUE3_LIBRARY = "@inertiajs/vue3"

        private const val REACT_LIBRARY = "@inertiajs/react"

        private const val SVELTE_LIBRARY = "@inertiajs/svelte"

        private const val VUE2_LIBRARY = "@inertiajs/vue2"

        /**
         * Because this is a getter, each read builds new instances. The first entry is the
         * default, Vue 3 without TypeScript. Several entries share a name and differ only in the
         * typescript flag or the extension.
         */
        val allLibraries: List<InertiaPageLibrary> get() {
            return listOf(
                getDefaultLibrary(),

                InertiaPageLibrary(VUE3, "vue", "Laravel Ideal Vue Page", VUE3_LIBRARY, typescript = true),

                InertiaPageLibrary(REACT, "jsx", "Laravel Ideal React Page", REACT_LIBRARY),
                InertiaPageLibrary(REACT, "tsx", "Laravel Ideal React Page", REACT_LIBRARY, typescript = true),

                InertiaPageLibrary(SVELTE, "svelte", "Laravel Ideal Svelte Page", SVELTE_LIBRARY),
                InertiaPageLibrary(SVELTE, "svelte", "Laravel Ideal Svelte Page", SVELTE_LIBRARY, typescript = true),

                InertiaPageLibrary(VUE2, "vue", "Laravel Ideal Vue Page", VUE2_LIBRARY),
                InertiaPageLibrary(VUE2, "vue", "Laravel Ideal Vue Page", VUE2_LIBRARY, typescript = true),
            )
        }

        /**
         * This entry also comes first in allLibraries, so Vue 3 is offered both with and without
         * TypeScript.
         */
        fun getDefaultLibrary(): InertiaPageLibrary = InertiaPageLibrary(VUE3, "vue", "Laravel Ideal Vue Page", VUE3_LIBRARY, typescript = false)
    }
}
