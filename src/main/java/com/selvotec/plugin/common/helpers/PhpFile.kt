/*
 * Runs the callback on the file itself when it is a PHP file. Otherwise, only if `BladeSettings`
 * yields an instance, it runs the callback on each file from `getAllPhpFiles`.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles

inline fun PsiFile.processAllPhpFiles(process: (phpFile: PhpFile) -> Unit) {
    if (this is PhpFile) {
        process(this)
    } else {
        BladeSettings.getInstance(project)?.let {
            this.getAllPhpFiles().forEach { phpFile ->
                process(phpFile)
            }
        }
    }
}
