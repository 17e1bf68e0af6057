package com.selvotec.plugin.extension.override

import com.intellij.openapi.vfs.VirtualFile

/** Where an overridable vendor file resolves to inside the project. */
class VendorOverrideTarget(
    /** The existing file under `vendor/` being overridden. */
    val sourceFile: VirtualFile,
    /** The override type. */
    val type: VendorOverrideType,
    /** Target path relative to the project root. */
    val overridePath: String,
    /** The override file if it already exists in the project, else null. */
    val existingOverride: VirtualFile?
) {
    /**
     * Example: "resources/views/vendor/mail/html/button.blade.php" gives
     * "resources/views/vendor/mail/html" here and "button.blade.php" below; with no '/', both
     * return the whole path.
     */
    val overrideDirPath: String get() = overridePath.substringBeforeLast('/')
    val fileName: String get() = overridePath.substringAfterLast('/')
}
