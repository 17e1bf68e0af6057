/*
 * Thrown when writing through a symlink in an untrusted project. Its empty title makes
 * getStringMessage use the caller's default title.
 */
package com.lorlalin.plugin_pack.files

import com.intellij.openapi.vfs.VirtualFile
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

class FileIsSymlinkInUntrustedProject(private val file: VirtualFile) :
    ExceptionWithTitleAndUserMessage("File is symlink in untrusted project") {
    override val title get() = ""

    /**
     * The message names the path and says whether it is a directory or a file.
     */
    override val userMessage
        get() = "'" + file.path + "' " + (if (file.isDirectory) "directory" else "file") +
                " is symlink and the project is untrusted. Writing to this file is not allowed due to security reasons. Please mark this project as trusted in Settings | Appearance & Behavior | Trusted Locations."
}
