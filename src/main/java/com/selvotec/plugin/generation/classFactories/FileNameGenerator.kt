/*
 * Maps a class name to its file name; DEFAULT appends .php, so User becomes User.php.
 */
package com.selvotec.plugin.generation.classFactories

interface FileNameGenerator {
    fun getFileName(className: String): String

    companion object {
        val DEFAULT = object : FileNameGenerator {
            override fun getFileName(className: String): String = "$className.php"
        }
    }
}
