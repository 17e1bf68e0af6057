/*
 * Raised by checkIsWritable when a file or directory is read-only.
 */
package com.lorlalin.plugin_pack.files

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

class PsiFileIsReadOnly(private val item: PsiFileSystemItem) :
    ExceptionWithTitleAndUserMessage("Writing to read-only") {
    /**
     * The empty title makes getStringMessage use the caller's default title; a directory named src
     * yields "'src' directory is read-only".
     */
    override val title get() = ""
    override val userMessage
        get() =
            if (item is PsiDirectory) {
                "'" + item.name + "' directory is read-only"
            } else {
                "'" + item.name + "' file is read-only"
            }
}
