package com.selvotec.plugin.toolwindow.processes.ui

import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand

/** A named set of suggested commands that can be selected together in the empty state. */
data class QuickAddPreset(val label: String, val members: List<ProcessCommand>)
