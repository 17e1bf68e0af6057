/*
 * Supplies config keys to the IDE's go-to-symbol search. getNames joins each config lookup, its
 * gray text and a suffix with a delimiter. getItemsByName accepts only names with that suffix and
 * delimiter and splits them back into key and value. It then wraps the key's config element in a
 * navigation item that shows the key, the formatted value and the file location.
 */
package com.selvotec.plugin.config

import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ChooseByNameContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.selvotec.plugin.common.virtualFiles.getFileLocationString
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.joinDelimited
import com.lorlalin.plugin_pack.strings.splitDelimited

import icons.LaravelIcons

class ConfigKeyGoToSymbolsContributor : ChooseByNameContributor {
    override fun getNames(project: Project, includeNonProjectItems: Boolean): Array<String> {
        val settings = LaravelIdeaSettings.getInstance(project)

        // Disabled settings offer no names at all.
        if (settings.disabled()) {
            return arrayOf()
        }

        return settings.config.getAllConfigLookups().map {
            (listOf(it.lookup, it.grayText, SUFFIX).joinDelimited(DELIMITER))
        }.toTypedArray()
    }

    override fun getItemsByName(name: String, pattern: String, project: Project, includeNonProjectItems: Boolean): Array<NavigationItem> {
        // A name without the suffix or the delimiter cannot have come from getNames, so it is
        // ignored.
        if (!name.endsWith(SUFFIX) || !name.contains(DELIMITER)) {
            return arrayOf()
        }

        val settings = LaravelIdeaSettings.getInstance(project)

        if (settings.disabled()) {
            return arrayOf()
        }

        // Removing the suffix and then splitting on the delimiter reverses the join done in
        // getNames.
        val (configKeyName, configKeyValue) = name.removeSuffix(SUFFIX).splitDelimited(DELIMITER)

        val configElement = settings.config.getConfigElement(configKeyName)

        if (configElement != null) {
            val file = configElement.containingFile.virtualFile
            val referenceWrapper = ConfigReferenceWrapper(settings, file.getFileLocationString(project), configKeyName, configKeyValue)

            return arrayOf(referenceWrapper)
        }

        return arrayOf()
    }

    private class ConfigReferenceWrapper(private val settings: LaravelIdeaSettings, val virtualFilePath: String, private val configKey: String, configValue: String?) : NavigationItem {
        private val displayName = configKey + valuePresentation(configValue)

        override fun getName(): String {
            return displayName
        }

        override fun getPresentation(): ItemPresentation {
            return PresentationData(displayName, locationString, LaravelIcons.config, null)
        }

        override fun canNavigate(): Boolean {
            return true
        }

        override fun canNavigateToSource(): Boolean {
            return true
        }

        override fun navigate(requestFocus: Boolean) {
            // The element is looked up again when navigation happens. Nothing happens if the key
            // no longer resolves or the element is not Navigatable.
            settings.config.getConfigElement(configKey)?.let { (it as? Navigatable)?.navigate(requestFocus) }
        }

        private val locationString: String
            get() = virtualFilePath

        private fun valuePresentation(configValue: String?): String {
            if (configValue.isNullOrEmpty()) {
                return ""
            }

            // true, false and null, matched case-insensitively, are shown bare and other values
            // are quoted. For example, debug gives " = 'debug'" and TRUE gives " = TRUE".
            return if (listOf("true", "false", "null").contains(configValue.lowercase())) " = $configValue" else " = '$configValue'"
        }
    }

    companion object {
        private const val SUFFIX = " config"
        private const val DELIMITER = '|'
    }
}
