/*
 * Maps traversed file names to completion names and back again.
 */
package com.selvotec.plugin.files.path

interface FileFilter {
    fun getName(fullFileName: String): String?

    fun convertToFileName(name: String): String
}
