/*
 * Collects the content roots of all project modules into one flat list, in module order.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile

fun Project.getContentRoots(): List<VirtualFile> {
    return ModuleManager
        .getInstance(this)
        .modules
        .flatMap { ProjectUtil.getRootManager(it).contentRoots.toList() }
}
