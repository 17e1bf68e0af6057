/*
 * Bundles the project, its base directory and the module that each step's install receives.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

data class InstallationContext(val project: Project, val baseDir: VirtualFile, val module: Module)
