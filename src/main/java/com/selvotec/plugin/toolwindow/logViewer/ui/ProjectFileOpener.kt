package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.components.service
import com.selvotec.plugin.common.helpers.getAnyByFQNFiltered
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import com.lorlalin.plugin_pack.strings.addPrefix

import java.awt.Color

/**
 * Turns file and class references from log entries into clickable segments, and opens their
 * targets in the IDE or in a browser.
 */
class ProjectFileOpener(private val settings: LaravelIdeaSettings) {
    /**
     * Strips the project base path when it is a prefix of `path`, then applies `addPrefix("/")`.
     * The path comes back unchanged when it lies outside the project or the project path is null.
     */
    fun shortenPath(path: String): String {
        return settings.getProjectPath()?.let { basePath ->
            if (path.startsWith(basePath)) {
                path.removePrefix(basePath).addPrefix("/")
            } else {
                path
            }
        } ?: path
    }

    /**
     * Resolving the descriptor is handed to `runSmartAndThenUi` with a callback. The callback
     * navigates with focus only if a descriptor came back, so an unresolved file does nothing.
     */
    fun navigateToFile(fileRef: ClickableReference.FileLineRef) {
        runSmartAndThenUi(
            settings,
            { fileRef.toOpenFileDescriptor(settings) },
        ) {
            it?.navigate(true)
        }
    }

    /**
     * Looks the FQN up in the PHP index, through the filtered helper. When nothing is found the
     * callback gets null and skips navigation.
     */
    fun navigateToException(classname: ClickableReference.ClassName) {
        runSmartAndThenUi(
            settings,
            { settings.phpIndex.getAnyByFQNFiltered(classname.fqn) },
        ) {
            it?.navigate(true)
        }
    }

    fun createHyperlink(
        file: String,
        line: Int,
        color: Color,
    ) = run {
        val filePath = shortenPath(file)

        ContentSegment.Hyperlink(
            text = "${getFilename(filePath)}:$line",
            data = ClickableReference.FileLineRef(file, line),
            color = color,
            tooltip = "$filePath:$line",
            onClick = ::navigateToReference,
        )
    }

    fun createExceptionClassHyperlink(
        classname: String,
        color: Color,
    ) = ContentSegment.Hyperlink(
        text = classname,
        data = ClickableReference.ClassName(classname),
        color = color,
        tooltip = null,
        onClick = ::navigateToReference,
    )

    /**
     * Null and unknown reference kinds fall through to the empty branch. URLs open in the external
     * browser.
     */
    fun navigateToReference(ref: ClickableReference?) {
        when (ref) {
            is ClickableReference.FileLineRef -> {
                navigateToFile(ref)
            }

            is ClickableReference.ClassName -> {
                navigateToException(ref)
            }

            is ClickableReference.Url -> {
                BrowserUtil.browse(ref.url)
            }

            else -> {
                // nothing to navigate to
            }
        }
    }

    /**
     * Collapsing tries "/" first and falls back to "\\". So "src\a\B.php", which has no "/", gives
     * "B.php", and a path with neither separator is returned whole.
     */
    private fun getFilename(path: String): String {
        val collapseFilePath = configuration.state.general.collapseFsPath

        return if (collapseFilePath) {
            path.substringAfterLast(
                "/",
                path.substringAfterLast("\\"),
            )
        } else {
            path
        }
    }

    /**
     * The service is fetched on each access, so a changed `collapseFsPath` setting applies to the
     * next link that is built.
     */
    private val configuration: LogViewerSettings
        get() = settings.project.service<LogViewerSettings>()
}
