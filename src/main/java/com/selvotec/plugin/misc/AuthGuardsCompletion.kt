/*
 * Completes auth guard names from the auth.guards config keys, dropping whatever the given
 * DuplicateFinder reports.
 */
package com.selvotec.plugin.misc

import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder

class AuthGuardsCompletion(
    duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
) : ConfigRootBasedCompletion("auth.guards", duplicateFinder = duplicateFinder)
