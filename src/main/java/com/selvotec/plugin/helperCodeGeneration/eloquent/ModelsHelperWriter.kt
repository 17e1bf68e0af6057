/*
 * Writes generated model helper code into a settings-chosen directory under the project root, then
 * adds generated property docs to models handled in place, all in one undo-transparent write
 * action. With a hash, each namespace gets its own file named by getFileName, and files sharing
 * the prefix that were not rewritten are deleted; without a hash, each prefix becomes one combined
 * file.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeWriter
import com.selvotec.plugin.helperCodeGeneration.hash.Hash
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory

class ModelsHelperWriter(private val settings: LaravelIdeaSettings) {
    fun write(generationResult: ModelsGenerationResult, hash: Hash? = Hash.createDefaultHash()) {
        runUndoTransparentWriteAction {
            // Without a root directory nothing is written, not even the in-place model docs.
            val rootPsiDirectory = settings.rootPsiDirectory ?: return@runUndoTransparentWriteAction
            val codeFiles = generationResult.codeFiles
            val directory = rootPsiDirectory.getOrCreateSubDirectory(settings.personalSettings().helperCode.directory)
            val writer = HelperCodeWriter(settings, hash)
            if (hash != null) {
                // Names are read before any write, so the map below holds only files that already
                // existed.
                val currentFileNames = directory.files.map { it.name }
                codeFiles.forEach { (filePrefix, code) ->
                    val directoryFiles = currentFileNames.filter { it.startsWith(filePrefix) }.associateWith { false }.toMutableMap()
                    code.forEach { (fqn, value) ->
                        val fileName = Companion.getFileName(filePrefix, fqn)
                        writer.write(fileName, value)
                        directoryFiles[fileName] = true
                    }
                    // delete obsolete files
                    directoryFiles.filter { !it.value }.forEach { (name, _) ->
                        directory.findFile(name)?.delete()
                    }
                }
            } else {
                // Prefixes whose code map is empty produce no file.
                codeFiles.forEach { (filePrefix, code) ->
                    if (code.isNotEmpty()) {
                        // Entries are joined in namespace order with one trailing newline, so the
                        // combined file does not depend on map order.
                        val combinedFileCode = code.entries
                            .sortedBy { it.key.namespace.value }
                            .joinToString("\n") { it.value }
                            .plus("\n")
                        writer.write("$filePrefix.php", combinedFileCode)
                    }
                }
            }
            generationResult.inPlaceModelDocs.forEach {
                if (it.modelClass.isValid) {
                    it.modelClass.writeGeneratedProperties(
                        it.lines,
                        settings
                    )
                }
            }
        }
    }

    companion object {
        /**
         * For prefix _ide_helper_models and a presentableFqn of App\Models\User this gives
         * _ide_helper_models_App_Models_User.php.
         */
        fun getFileName(filePrefix: String, fqn: Fqn): String {
            val fileHash = getHashForNamespace(fqn)
            return "${filePrefix}_$fileHash.php"
        }

        private fun getHashForNamespace(fqn: Fqn): String {
            // the namespace itself, with backslashes turned into underscores
            return fqn.presentableFqn.replace("\\", "_")
        }
    }
}
