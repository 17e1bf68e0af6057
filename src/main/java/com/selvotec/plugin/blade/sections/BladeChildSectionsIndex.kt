/*
 * Indexes each Blade file by the layout it extends and the sections and stacks it declares. Other
 * code can then look up the children of a layout by a string key. Keys take the forms
 * '<parent>@section|<name>', '@stack|<name>' and '<parent>@empty'. Values are Unit, because only
 * the presence of a key matters. The index ID comes from BladeChildTargetsSearch, which queries
 * these keys.
 */
package com.selvotec.plugin.blade.sections

import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import com.jetbrains.php.blade.BladeFileType
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.blade.psi.BladeTokenTypes
import com.selvotec.plugin.blade.directives.BladeDirectivesVisitor
import com.selvotec.plugin.extension.indices.EmptyDataExternalizer
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

class BladeChildSectionsIndex : FileBasedIndexExtension<String, Unit>() {

    private val directives = setOf(
        BladeTokenTypes.EXTENDS_DIRECTIVE,
        BladeTokenTypes.SECTION_DIRECTIVE,
        BladeTokenTypes.STACK_DIRECTIVE,
    )

    override fun getName(): ID<String, Unit> = BladeChildTargetsSearch.INDEX_KEY

    override fun getIndexer() = DataIndexer<String, Unit, FileContent> { fileContent ->
        val project = fileContent.project
        val settings = LaravelIdeaSettings.getInstance(project)

        // When the plugin settings are disabled, the file contributes no keys.
        if (settings.disabled()) {
            return@DataIndexer emptyMap()
        }

        val psiFile = fileContent.psiFile
        if (psiFile !is BladeFileImpl) {
            return@DataIndexer emptyMap()
        }

        // Section names are held until the visit ends because @extends may come after them in the
        // file, and each key needs the parent name as its prefix.
        val usages = linkedListOf<String>()
        val result = mutableMapOf<String, Unit?>()
        var extendsName = ""

        psiFile.acceptChildren(BladeDirectivesVisitor(directives) { element, name ->
            when(element.directiveElementType) {
                // Slashes become dots, so @extends('layouts/app') gives 'layouts.app'.
                BladeTokenTypes.EXTENDS_DIRECTIVE -> extendsName = name.replace('/', '.')
                BladeTokenTypes.SECTION_DIRECTIVE -> {
                    usages += "@section|${name}"
                }
                BladeTokenTypes.STACK_DIRECTIVE -> {
                    // Stack keys carry no parent prefix.
                    result["@stack|${name}"] = null
                }
            }

            true
        })

        // For a file with @extends('layouts.app') and @section('content') the keys are
        // 'layouts.app@empty' and 'layouts.app@section|content'. Without @extends, only
        // '@section|content' is stored.
        if (extendsName.isNotEmpty()) {
            result["${extendsName}@empty"] = null
        }

        usages.forEach { usage ->
            result["${extendsName}${usage}"] = null
        }

        result
    }

    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

    override fun getValueExternalizer(): DataExternalizer<Unit> = EmptyDataExternalizer

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return FileBasedIndex.InputFilter { file ->
            file.name.endsWith(".blade.php") && file.fileType is BladeFileType
        }
    }

    override fun dependsOnFileContent(): Boolean = true

    /**
     * Any change to the key format needs this version raised so the platform rebuilds the index.
     */
    override fun getVersion(): Int = 2
}
