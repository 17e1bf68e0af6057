/*
 * Plain enum of process states, with no fields or transition logic.
 */
package com.selvotec.plugin.toolwindow.processes.model

enum class ProcessStatus { IDLE, RUNNING, FAILED }
