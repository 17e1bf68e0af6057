/*
 * Runs a task once, a set number of seconds later, as soon as the project is out of dumb mode.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import java.util.Timer
import java.util.TimerTask

object SilentHelperCodeGeneration {

	fun runWhenSmartAfterSomeTime(project: Project, seconds: Int, runnable: Runnable) {
		val timer = Timer()
		var counter = 1
		timer.schedule(object : TimerTask() {
			override fun run() {
				// Lets only the first tick through; later ticks, at the 3,000,000 ms period,
				// return at once.
				if (counter <= 0) return
				counter -= 1
				synchronized(timer) {
					// A disposed project cancels the timer and never runs the task.
					if (!project.isDisposed) {
						DumbService.getInstance(project).runWhenSmart {
							timer.cancel()
							runnable.run()
						}
					} else {
						timer.cancel()
					}
				}
			}
		}, 1000L * seconds, 3000000L)
	}
}
