/*
 * Groups the three callbacks for adding a queue, Artisan or console command.
 */
package com.selvotec.plugin.toolwindow.processes.ui

class AddCommandActions(
    val queue: () -> Unit,
    val artisan: () -> Unit,
    val console: () -> Unit,
)
