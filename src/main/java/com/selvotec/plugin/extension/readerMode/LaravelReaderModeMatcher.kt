/*
 * Keeps files whose names start with "_ide_helper_" out of reader mode and leaves every other file
 * undecided.
 */
package com.selvotec.plugin.extension.readerMode

import com.intellij.codeInsight.actions.ReaderModeMatcher
import com.intellij.codeInsight.actions.ReaderModeProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class LaravelReaderModeMatcher : ReaderModeMatcher {
    override fun matches(
        project: Project,
        file: VirtualFile,
        editor: Editor?,
        mode: ReaderModeProvider.ReaderMode
    ): Boolean? {
        // A case-sensitive prefix test on the file name only; returning null gives no verdict.
        return if (file.name.startsWith("_ide_helper_")) {
            false
        } else {
            null
        }
    }
}
