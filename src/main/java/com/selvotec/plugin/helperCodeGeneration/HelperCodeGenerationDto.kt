/*
 * Carries the DatabaseTablesFetcher that HelperCodeGenerator is built with for a run.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.selvotec.plugin.eloquent.database.DatabaseTablesFetcher

class HelperCodeGenerationDto(
    val fetcher: DatabaseTablesFetcher
)
