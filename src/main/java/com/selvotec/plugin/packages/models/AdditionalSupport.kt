package com.selvotec.plugin.packages.models

import com.intellij.openapi.project.Project

/**
 * Support that reports whether it is enabled for a given project.
 */
interface AdditionalSupport {
    /**
     * Takes the project as an argument, so the answer can differ per open project.
     */
    fun enabled(project: Project): Boolean
}
