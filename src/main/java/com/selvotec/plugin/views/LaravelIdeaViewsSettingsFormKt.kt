/*
 * Builds the form behind the "Views" settings page. Every editor reads and writes one field of the
 * project's LaravelViews through a getter and setter lambda. The views object is fetched once, so
 * all lambdas share that instance. Edits to the suffix string are not parsed here; the settings
 * form's apply calls refreshSets afterwards.
 */
package com.selvotec.plugin.views

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.RadioButtonsContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.ui.NullValidator
import com.selvotec.plugin.extension.ui.OptionalDirectoryValidator

internal fun Project.createContainer(): FormContainer {
	val container = createFormContainer()
	// Captured by every lambda below; editors write straight into this settings object.
	val views = LaravelIdeaSettings.getInstance(this).views
	container.add(BooleanContainerEditor(
			"Use default views",
			{ views.useDefaultViews },
			{ views.useDefaultViews = it }
	))

	// Path edits are checked by OptionalDirectoryValidator, while the namespace and suffix fields
	// below accept anything through NullValidator.
	container.add(StringContainerEditor(
			"Default views path",
			{ views.defaultViewsPath },
			{ views.defaultViewsPath = it },
			OptionalDirectoryValidator(),
			true
	))

	container.add(StringContainerEditor(
			"Default views namespace",
			{ views.defaultViewsNamespace },
			{ views.defaultViewsNamespace = it },
			NullValidator.INSTANCE,
			false
	))

	// The first value of each pair is what gets stored, such as "." or "/", and the second is the
	// label shown.
	container.add(RadioButtonsContainerEditor(
			"View name delimiter",
			{ views.viewDelimiter },
			{ views.viewDelimiter = it },
			listOf(
					"." to "dot(.)",
					"/" to "slash(/)"
			)
	))

	container.add(StringContainerEditor(
			"Create View file suffix",
			{ views.createViewFileSuffix },
			{ views.createViewFileSuffix = it },
			NullValidator.INSTANCE,
			false,
			toolTipText = "Will be used for all view creation operations"
	))

	// Stores the raw delimited string; suffixesSet only reflects it once refreshSets runs.
	container.add(MultipleStringContainerEditor(
			container,
			this,
			"View file suffixes",
			{ views.viewFileSuffixes },
			{ views.viewFileSuffixes = it },
			"View file suffix",
			"View file suffixes",
			false
	))
	return container
}
