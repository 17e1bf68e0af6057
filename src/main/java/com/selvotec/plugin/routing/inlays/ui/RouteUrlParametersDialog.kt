/*
 * Shows a dialog that asks for a value for each placeholder of a route URL, shows a preview of the
 * URL with the current values filled in, and returns that URL. Each parameter gets its own editor,
 * which starts from a value remembered in the project's PropertiesComponent. A background thread
 * posts a preview refresh to the Swing thread every 100 ms. showAndGetUrl returns the URL
 * unchanged when there are no parameters, returns null on cancel, and otherwise saves each
 * editor's text before returning the filled URL.
 */
package com.selvotec.plugin.routing.inlays.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.routing.models.RouteUrlParameter
import com.selvotec.plugin.routing.models.Url
import com.selvotec.plugin.routing.settings.LaravelIdeaRoutingSettingsForm
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.ProxyComponentEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import com.lorlalin.plugin_pack.ui.NullValidator
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

class RouteUrlParametersDialog(
  private val project: Project,
  private val url: Url,
) : PositionAndWidthBasedDialog(project, "route_url_parameters") {
  companion object {
    /**
     * The storage key is this prefix plus the parameter's full name, so any route in the project
     * with the same full name reuses the remembered value.
     */
    private const val propertyPrefix = "route_url_parameter_values:"
  }

  private val parameters = url.getParameters()

  private val label: JBLabel by lazy {
    JBLabel("").also {
      it.minimumSize = Dimension(400, 0)
    }
  }

  /**
   * Editors keep the order of the URL's parameters, and calculateUrl applies them in that order.
   */
  private val editors: List<ParameterEditor> by lazy {
    val propertiesComponent = PropertiesComponent.getInstance(project)
    parameters.map { ParameterEditor(it, propertiesComponent) }
  }

  private val container by lazy {
    createFormContainer().apply {
      addAll(editors.map { it.containerEditor })
      add(ContainerGap(20))
      add(OnlyLabelEditor("Preview:"))
      add(ProxyComponentEditor(label))
    }
  }

  private val panel by lazy { container.panel }

  /**
   * Initializers and init blocks run in declaration order, so the first preview is set here before
   * the refresh thread below is created.
   */
  init {
    super.init()
    title = "Route URL Parameters"
    updateButtons()
    pack()
  }

  // Refreshes the URL preview until the dialog is disposed
  private val thread = thread {
    while (!Thread.interrupted()) {
      // The label is a Swing component, so the refresh is posted to the event thread instead of
      // running on this worker thread.
      SwingUtilities.invokeLater { updateButtons() }
      try {
        Thread.sleep(100)
      } catch (e: InterruptedException) {
        break
      }
    }
  }

  override fun dispose() {
    thread.interrupt()
    super.dispose()
  }

  private fun updateButtons() {
    label.text = calculateUrl()
  }

  override fun createCenterPanel(): JPanel {
    return panel
  }

  override fun doValidate(): ValidationInfo? {
    return container.validate()
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return container.findComponentToFocus()
  }

  fun showAndGetUrl(): String? {
    // Without placeholders there is nothing to ask for, so the refresh thread is stopped and the
    // dialog is never shown.
    if (parameters.isEmpty()) {
      thread.interrupt()
      return url.value
    }
    // Values are saved only when the user confirms the dialog; cancelling saves nothing.
    if (!showAndGet()) return null
    editors.forEach { it.saveValue() }
    return calculateUrl()
  }

  private fun calculateUrl(): String {
    // Each editor rewrites its own placeholder, e.g. with parameters whose full names are a and b,
    // values "1" and "" turn "/x/{a}/{b}" into "/x/1".
    return editors.fold(url.value) { acc, it -> it.changeUrl(acc) }
  }

  override fun createLeftSideActions(): Array<Action> {
    val action = object : DialogWrapperAction("Settings") {
      override fun doAction(e: ActionEvent?) {
        // The settings dialog opens after this action handler returns rather than inside it.
        invokeLater {
          ShowSettingsUtil.getInstance().showSettingsDialog(project, LaravelIdeaRoutingSettingsForm::class.java)
        }
      }
    }
    return arrayOf(action)
  }

  private class ParameterEditor(private val parameter: RouteUrlParameter, private val propertiesComponent: PropertiesComponent) {
    /**
     * With no remembered value the editor starts empty.
     */
    private var value = getSavedValue() ?: ""
    private val editor = StringContainerEditor(
      parameter.fullName,
      { value },
      { value = it },
      if (parameter.optional) NullValidator.INSTANCE else NotEmptyValidator.INSTANCE,
      false,
    )

    fun changeUrl(url: String): String {
      // While the input fails validation, such as an empty required value, the placeholder stays
      // unchanged in the preview.
      if (editor.validate() != null) return url
      val value = editor.getText()
      // An empty value drops the whole segment including its leading slash
      return if (value.isEmpty()) {
        // For example, an empty value turns "/x/{a}" into "/x" instead of "/x/".
        url.replace("/{" + parameter.fullName + "}", value)
      } else {
        url.replace("{" + parameter.fullName + "}", value)
      }
    }

    private fun getSavedValue(): String? {
      return propertiesComponent.getValue(propertyPrefix + parameter.fullName)
    }

    fun saveValue() {
      // The text is saved even when it is empty.
      propertiesComponent.setValue(propertyPrefix + parameter.fullName, editor.getText())
    }

    val containerEditor: ContainerEditor
      get() = editor
  }
}
