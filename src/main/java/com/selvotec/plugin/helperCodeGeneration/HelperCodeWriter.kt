/*
 * Writes generated PHP helper files into the configured helper directory under the project root,
 * creating that directory when needed. Without a Hash, each write replaces the file with a PHP
 * header followed by the code. With a Hash, the file's first line stores the code's hash, and the
 * file is rewritten only when that stored hash differs. Failures while getting the directory or
 * writing become CodeGenerationFailed with a hint about write rights, except exceptions that
 * already carry a user message.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.intellij.psi.PsiDirectory
import com.jetbrains.php.lang.PhpLanguage
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.helperCodeGeneration.hash.Hash
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage
import com.lorlalin.plugin_pack.files.createOrChangeFileWithContents
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory

import java.io.BufferedReader
import java.io.InputStreamReader

class HelperCodeWriter(
    private val settings: LaravelIdeaSettings,
    private val hash: Hash?,
) {

    fun write(fileName: String, code: String) {
        // Hashed or plain writing is fixed by whether a Hash was given at construction.
        if(hash != null) {
            writeFileHashed(fileName, code, hash)
        } else {
            writeFileNotHashed(fileName, code)
        }
    }

    fun deleteIfExists(fileName: String) {
        // Resolving the directory goes through getHelperDirectory, so it may create the helper
        // directory; nothing is deleted when there is no root directory or no such file.
        getHelperDirectory()?.findFile(fileName)?.delete()
    }

    private fun writeFileNotHashed(fileName: String, code: String) {
        val directory = getHelperDirectory()
        // A null directory means the settings have no root directory, and the code is then dropped
        // without an error.
        if(directory != null) {
            val finalCode = "<?php\n/** @noinspection all */\n" + code
            createOrChange(directory, fileName, finalCode)
        }
    }

    private fun writeFileHashed(fileName: String, code: String, hash: Hash) {
        val directory = getHelperDirectory()
        if(directory != null) {
            val codeHash = hash.make(code)

            val hashFromFile = directory
                .findFile(fileName)
                ?.virtualFile
                ?.inputStream

                ?.let {
                    // Only the first line is read, and removing the prefix written below leaves
                    // the stored hash, so "<?php //abc" gives "abc"; a missing file gives null.
                    BufferedReader(InputStreamReader(it)).readLine()
                }?.removePrefix("<?php //")

            if(hashFromFile != codeHash) {
                // This header must match the prefix removed above, otherwise the hashes never
                // compare equal and every call rewrites the file.
                val codeWith = "<?php //$codeHash\n/** @noinspection all */\n" + code
                createOrChange(directory, fileName, codeWith)
            }
        }
    }

    private fun createOrChange(directory: PsiDirectory, fileName: String, code: String) {
        try {
            directory.createOrChangeFileWithContents(fileName, code, PhpLanguage.INSTANCE, false)
        } catch (e: Exception) {
            // Exceptions that already carry a user message are rethrown as they are; any other
            // exception is replaced by a generic failure.
            if (e is ExceptionWithTitleAndUserMessage) {
                throw e
            }
            throw CodeGenerationFailed(
                "Please check '" + settings.personalSettings().helperCode.directory + "' write rights(usually happens in WSL)",
                "Could not create helper file",
            )
        }
    }

    private fun getHelperDirectory(): PsiDirectory? {
        try {
            return settings.rootPsiDirectory?.getOrCreateSubDirectory(settings.personalSettings().helperCode.directory)
        } catch (e: Exception) {
            throw CodeGenerationFailed(
                "Please check '" + settings.personalSettings().helperCode.directory + "' write rights(usually happens in WSL)",
                "Could not create helper files directory"
            )
        }
    }
}
