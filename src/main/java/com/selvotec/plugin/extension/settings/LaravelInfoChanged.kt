/*
 * Defines a listener interface and a project-level message bus topic built from that interface's
 * class, through which changed(project) calls reach subscribers.
 */
package com.selvotec.plugin.extension.settings

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface LaravelInfoChanged {
    fun changed(project: Project)

    companion object {
        @Topic.ProjectLevel
        val TOPIC: Topic<LaravelInfoChanged> = Topic.create<LaravelInfoChanged>(
            "Laravel Info Changed",
            LaravelInfoChanged::class.java
        )
    }
}
