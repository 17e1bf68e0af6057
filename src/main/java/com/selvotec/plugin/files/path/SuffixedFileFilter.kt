/*
 * Converts between file names and names using a suffix. With ".blade.php", "home.blade.php" gives
 * "home" and back again, while names without the suffix give null.
 */
package com.selvotec.plugin.files.path

class SuffixedFileFilter(private val suffix: String): FileFilter {
    override fun getName(fullFileName: String) = if (fullFileName.endsWith(suffix)) fullFileName.removeSuffix(suffix) else null

    override fun convertToFileName(name: String) = name + suffix
}
