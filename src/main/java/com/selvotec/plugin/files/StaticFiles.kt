/*
 * Builds one shared table that picks a string completion provider by function name and argument
 * position, each CompletionPair coupling a functionParameterCondition with its provider.
 */
package com.selvotec.plugin.files

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.files.manifestFileValues.MixCompletion
import com.selvotec.plugin.files.path.LaravelPathCompletion
import com.lorlalin.plugin_pack.linkedListOf

object StaticFiles {
	/**
	 * by lazy builds the list on first read, using Kotlin's default synchronized mode, and every
	 * later read returns that same instance.
	 */
	val completion: StringInParameterListCompletion<StringCompletion> by lazy {
		// Positions are 1-based: module_path, the only function listed twice, gets module names at
		// position 1 and ModulePathCompletion at 2, which reads the name via getParameter(0).
		// app_path and config_path pass a lambda over settings state instead of a fixed folder
		// name.
		StringInParameterListCompletion(linkedListOf(
			CompletionPair(functionParameterCondition(1, "mix"), MixCompletion()),

			CompletionPair(functionParameterCondition(1, "asset", "secure_asset", "secureAsset"), AssetCompletion()),

			CompletionPair(functionParameterCondition(1, "module_path"), ModuleNameCompletion()),
			CompletionPair(functionParameterCondition(2, "module_path"), ModulePathCompletion()),

			// Paths
			CompletionPair(functionParameterCondition(1, "base_path"), LaravelPathCompletion("")),
			CompletionPair(functionParameterCondition(1, "app_path"), LaravelPathCompletion({ listOf(it.state.appDirectory) })),
			CompletionPair(functionParameterCondition(1, "config_path"), LaravelPathCompletion({ listOf(it.state.configDirectory) })),
			CompletionPair(functionParameterCondition(1, "database_path"), LaravelPathCompletion("database")),
			CompletionPair(functionParameterCondition(1, "public_path"), LaravelPublicCompletion()),
			CompletionPair(functionParameterCondition(1, "storage_path"), LaravelPathCompletion("storage")),
			CompletionPair(functionParameterCondition(1, "resource_path"), LaravelPathCompletion("resources")),
			CompletionPair(functionParameterCondition(1, "lang_path"), LaravelLangPathCompletion()),
			CompletionPair(functionParameterCondition(1, "workbench_path"), LaravelPathCompletion("workbench")),
		))
	}
}
