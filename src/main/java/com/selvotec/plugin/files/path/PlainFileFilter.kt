/*
 * Identity FileFilter that offers and resolves names unchanged through one shared INSTANCE.
 */
package com.selvotec.plugin.files.path

class PlainFileFilter private constructor(): FileFilter {
    override fun getName(fullFileName: String) = fullFileName

    override fun convertToFileName(name: String) = name

    companion object {
        val INSTANCE = PlainFileFilter()
    }
}
