/*
 * Completes logging channel names from the logging.channels keys, by default removing values that
 * ArrayValuesDuplicateFinder reports.
 */
package com.selvotec.plugin.misc

import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder

class LogChannelsCompletion (
    duplicateFinder: DuplicateFinder = ArrayValuesDuplicateFinder.INSTANCE,
) : ConfigRootBasedCompletion("logging.channels", duplicateFinder = duplicateFinder)
