/*
 * Resolves Eloquent info directly from a class name string within a project, with no PSI context
 * needed.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.intellij.openapi.project.Project
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class EloquentClassNameWrapper(private val className: String, private val project: Project) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? = className.eloquentInfo(project)
}
